/*
 * Cache-first strategy with no retrieve flag: for methods marked with the Cache annotation it
 * returns the entry stored under the connection's tag in the shared CacheHolder cache, and it only
 * calls the real method on a miss. Other methods run directly.
 */
package connection.cache.strategy;

import connection.cache.CacheHolder;
import connection.cache.annotation.Cache;
import connection.cache.cache.ICache;
import connection.conn.IServerConnection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Cache strategy
 *
 * @see connection.cache.annotation.Cache
 */
public class StandartCache implements ICacheStrategy {
    @Override
    public Object get(IServerConnection serverConnection, Method method, Object[] objects) throws InvocationTargetException, IllegalAccessException {
        Object object;
        if (method.isAnnotationPresent(Cache.class)) {
            String url = serverConnection.getTag();
            ICache cache = CacheHolder.getInstance();
            object = cache.getObject(url);
            // A null load result is not stored by either cache, so the next call loads again;
            // unlike OfflineCache, this strategy does not disconnect the connection after loading.
            if (object == null) {
                object = method.invoke(serverConnection, objects);
                cache.put(url, object);
            }
        } else {
            object = method.invoke(serverConnection, objects);
        }
        return object;
    }

    @Override
    public void removeObject(String tag) {
        CacheHolder.getInstance().removeObject(tag);
    }

    @Override
    public void clearCache() {
        CacheHolder.getInstance().clearCache();
    }
}

/*
 * Cache strategy that wraps calls on a connection: methods without the Cache annotation run
 * directly, while annotated ones read or write the shared CacheHolder cache under the connection's
 * tag. The retrieveCache flag picks cache-first loading, or network-first loading that falls back
 * to the cached copy when the load returns null.
 */
package connection.cache.strategy;

import connection.cache.CacheHolder;
import connection.cache.annotation.Cache;
import connection.conn.IServerConnection;
import connection.logging.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Cache strategy
 *
 * @see connection.cache.annotation.Cache
 */
public class OfflineCache extends ACacheStrategy {

    /**
     * Returns a new instance on each call; the cached data itself is shared through CacheHolder.
     */
    public static ICacheStrategy getInstance(boolean retrieveCache) {
        return new OfflineCache(retrieveCache);
    }

    public OfflineCache(boolean retrieveCache) {
        super(retrieveCache);
    }

    @Override
    public Object get(IServerConnection serverConnection, Method method, Object[] objects) throws InvocationTargetException, IllegalAccessException {
        Object obj;
        if (!method.isAnnotationPresent(Cache.class)) {
            obj = method.invoke(serverConnection, objects);
        } else {
            if (retrieveCache) {
                Log.v("Use cache mode enabled");
                obj = CacheHolder.getInstance().getObject(serverConnection.getTag());
                // On a miss the load runs, its result is stored and the connection is
                // disconnected.
                if (obj == null) {
                    Log.v("Data not found in cache");
                    obj = method.invoke(serverConnection, objects);
                    CacheHolder.getInstance().put(serverConnection.getTag(), obj);
                    serverConnection.disconnect();
                }
            } else {
                Log.v("Do not cache mode enabled");
                obj = method.invoke(serverConnection, objects);
                CacheHolder.getInstance().put(serverConnection.getTag(), obj);
                serverConnection.disconnect();
                // A null result from the network falls back to the last cached value, and since
                // put ignores null the old entry is still there. If invoke throws, neither the
                // store nor the fallback runs.
                if (obj == null) {
                    obj = CacheHolder.getInstance().getObject(serverConnection.getTag());
                }
            }
        }
        return obj;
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

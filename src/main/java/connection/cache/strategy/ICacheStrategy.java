package connection.cache.strategy;

import connection.conn.IServerConnection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Cache strategies for connection strategy
 */
public interface ICacheStrategy {

    /**
     * Based on cache strategy called on connection execution
     *
     * @param serverConnection connection for data downloading
     * @param method           data load method from connection
     * @param objects          method argument
     * @return loaded data
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     */
    public Object get(IServerConnection serverConnection, Method method, Object[] objects) throws InvocationTargetException, IllegalAccessException;

    /**
     * Removes object from cache
     *
     * @param tag url key data
     */
    public void removeObject(String tag);

    /**
     * Clears whole cache structure
     */
    public void clearCache();
}

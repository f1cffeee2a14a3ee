package connection;

import connection.cache.strategy.ICacheStrategy;
import connection.conn.HTTPConnection;
import connection.conn.HTTPSConnection;
import connection.conn.IServerConnection;
import connection.converter.intr.IRequestConverter;
import connection.converter.intr.IResponseConverter;
import connection.logging.Log;
import connection.param.BaseParam;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

/**
 * Connection creation factory
 */
public class ConnectionFactory {


    /**
     * Creates connection without request and error converters, proxied if a cache strategy is set
     *
     * @param cacheStrategy cache strategy to use
     * @param url           data load url
     * @param params        url params
     * @return connection for data loading
     */
    public static IServerConnection createHttpServerConnection(ICacheStrategy cacheStrategy, String url, IResponseConverter responseConverter, BaseParam<String, String>... params) {
        // Passes a null error converter, so only the success converter is set.
        return createHttpServerConnection(cacheStrategy, url, responseConverter, null, params);
    }

    /**
     * Creates connection without request converter, proxied if a cache strategy is set
     *
     * @param cacheStrategy cache strategy to use
     * @param url           data load url
     * @param params        url params
     * @return connection for data loading
     */
    public static IServerConnection createHttpServerConnection(ICacheStrategy cacheStrategy, String url, IResponseConverter responseConverter, IResponseConverter errorConverter, BaseParam<String, String>... params) {
        // Passes a null request converter; the other arguments are forwarded unchanged.
        return createHttpServerConnection(cacheStrategy, url, null, responseConverter, errorConverter, params);
    }


    /**
     * Creates connection for data loading
     *
     * @param cacheStrategy     cache strategy
     * @param url               url for connection
     * @param requestConverter  request converter
     * @param responseConverter success response converter
     * @param errorConverter    error response converter
     * @param params            url params
     * @return connection for data loading
     */
    public static IServerConnection createHttpServerConnection(ICacheStrategy cacheStrategy, String url, IRequestConverter requestConverter, IResponseConverter responseConverter, IResponseConverter errorConverter, BaseParam<String, String>... params) {
        // All setters run on the raw connection before it is wrapped, so configuring it never goes
        // through the cache strategy.
        IServerConnection serverConnection = new HTTPConnection();
        serverConnection.setUrl(url);
        serverConnection.setRespConverter(responseConverter);
        serverConnection.setErrorConverter(errorConverter);
        serverConnection.setReqConverter(requestConverter);
        // With no varargs this adds an empty list; an explicit null array makes Arrays.asList
        // throw NullPointerException.
        serverConnection.addParams(Arrays.asList(params));

        // With no strategy the plain HTTPConnection is returned and no call is cached.
        if (cacheStrategy != null) {
            Log.v("Using cache strategy if set");
            InvocationHandler invocationHandler = new CacheInvocationHandler(serverConnection, cacheStrategy);
            // The proxy implements only IServerConnection, so the result cannot be cast to
            // HTTPConnection, and every interface call, getters included, goes to the handler.
            serverConnection = (IServerConnection) Proxy.newProxyInstance(serverConnection.getClass().getClassLoader(), new Class[]{IServerConnection.class}, invocationHandler);
        }
        return serverConnection;
    }

    /**
     * Creates connection without any converters for it, proxied if a cache strategy is set
     *
     * @param cacheStrategy cache strategy to use
     * @return connection for data loading
     */
    public static IServerConnection createHttpsServerConnection(ICacheStrategy cacheStrategy) {
        // Only the connection type is chosen here; url, params and converters are left unset for
        // the caller.
        IServerConnection serverConnection = new HTTPSConnection();
        if (cacheStrategy != null) {
            InvocationHandler invocationHandler = new CacheInvocationHandler(serverConnection, cacheStrategy);
            serverConnection = (IServerConnection) Proxy.newProxyInstance(serverConnection.getClass().getClassLoader(), new Class[]{IServerConnection.class}, invocationHandler);
        }
        return serverConnection;
    }

    /**
     * Creates connection without request and error converters, proxied if a cache strategy is set
     *
     * @param cacheStrategy cache strategy to use
     * @param url           data load url
     * @param params        url params
     * @return connection for data loading
     */
    public static IServerConnection createHttpsServerConnection(ICacheStrategy cacheStrategy, String url, IResponseConverter responseConverter, BaseParam<String, String>... params) {
        return createHttpsServerConnection(cacheStrategy, url, responseConverter, null, params);
    }

    /**
     * Creates connection without request converter, proxied if a cache strategy is set
     *
     * @param cacheStrategy cache strategy to use
     * @param url           data load url
     * @param params        url params
     * @return connection for data loading
     */
    public static IServerConnection createHttpsServerConnection(ICacheStrategy cacheStrategy, String url, IResponseConverter responseConverter, IResponseConverter errorConverter, BaseParam<String, String>... params) {
        return createHttpsServerConnection(cacheStrategy, url, null, responseConverter, errorConverter, params);
    }


    /**
     * Creates connection for data loading
     *
     * @param cacheStrategy     cache strategy
     * @param url               url for connection
     * @param requestConverter  request converter
     * @param responseConverter success response converter
     * @param errorConverter    error response converter
     * @param params            url params
     * @return connection for data loading
     */
    public static IServerConnection createHttpsServerConnection(ICacheStrategy cacheStrategy, String url, IRequestConverter requestConverter, IResponseConverter responseConverter, IResponseConverter errorConverter, BaseParam<String, String>... params) {
        // Same order as the HTTP variant: configure first, wrap last.
        IServerConnection serverConnection = new HTTPSConnection();
        serverConnection.setUrl(url);
        serverConnection.setRespConverter(responseConverter);
        serverConnection.setErrorConverter(errorConverter);
        serverConnection.setReqConverter(requestConverter);
        serverConnection.addParams(Arrays.asList(params));

        if (cacheStrategy != null) {
            Log.v("Using cache strategy if set");
            InvocationHandler invocationHandler = new CacheInvocationHandler(serverConnection, cacheStrategy);
            serverConnection = (IServerConnection) Proxy.newProxyInstance(serverConnection.getClass().getClassLoader(), new Class[]{IServerConnection.class}, invocationHandler);
        }
        return serverConnection;
    }


    /**
     * Hands every proxied call to the strategy, which decides whether to invoke it on the wrapped
     * connection or answer from cache.
     */
    private static class CacheInvocationHandler implements InvocationHandler {

        IServerConnection connection;
        ICacheStrategy cacheStrategy;


        private CacheInvocationHandler(IServerConnection connection, ICacheStrategy cacheStrategy) {
            this.connection = connection;
            this.cacheStrategy = cacheStrategy;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] objects) throws Throwable {
            // The strategy invokes the method reflectively, so a failure in the connection reaches
            // it wrapped in InvocationTargetException and is not unwrapped here.
            return cacheStrategy.get(connection, method, objects);
        }
    }
}

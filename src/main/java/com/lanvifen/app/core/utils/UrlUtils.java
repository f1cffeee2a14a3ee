/*
 * Builds full HTTPS endpoint URLs from string resources and creates server connections through
 * ConnectionFactory. Every creation overload first runs a one-time setup of the HTTPSConnection
 * trust store and try count, so this setup always happens before the first connection is made
 * here. The overloads differ only in which converters they forward.
 */
package com.lanvifen.app.core.utils;

import android.content.Context;

import com.lanvifen.app.R;

import connection.ConnectionFactory;
import connection.cache.strategy.ICacheStrategy;
import connection.conn.HTTPSConnection;
import connection.conn.IServerConnection;
import connection.converter.intr.IRequestConverter;
import connection.converter.intr.IResponseConverter;
import connection.param.BaseParam;

public class UrlUtils {
    private static final boolean HTTPS_ENABLED = true;
    private static boolean isHttpsCertificatesSet = false;

    /**
     * The four resources are concatenated as-is, so any ":" or "/" separators must already be
     * inside them.
     */
    public static String getHttpsUrl(int urlResId, Context context){
        return context.getString(R.string.url_https_host) + context.getString(R.string.url_https_port)
                + context.getString(R.string.url_prefix) + context.getString(urlResId);
    }

    /**
     * The static flag makes every call after the first a no-op; it is set only after both settings
     * are applied.
     */
    private static void setHttpsCertificates() {
        if(!isHttpsCertificatesSet) {
            HTTPSConnection.setTruststore(R.raw.root_cert);
            // Each connection gets 2 tries.
            HTTPSConnection.setTries(2);
            isHttpsCertificatesSet = true;
        }
    }

    /**
     * The trust store must be set before the factory builds the connection, which is why setup
     * comes first in every overload.
     */
    public static IServerConnection createServerConnection(ICacheStrategy caching, String url, IResponseConverter converter, BaseParam... params){
        setHttpsCertificates();
        return ConnectionFactory.createHttpsServerConnection(caching, url, converter, params);
    }

    public static IServerConnection createServerConnection(ICacheStrategy caching, String url, IResponseConverter converter, IResponseConverter errorConverter, BaseParam... params){
        setHttpsCertificates();
        return ConnectionFactory.createHttpsServerConnection(caching, url, converter, errorConverter, params);
    }

    public static IServerConnection createServerConnection(ICacheStrategy caching, String url, IRequestConverter reqConverter, IResponseConverter converter, IResponseConverter errorConverter, BaseParam... params){
        setHttpsCertificates();
        return ConnectionFactory.createHttpsServerConnection(caching, url, reqConverter, converter, errorConverter, params);
    }
}

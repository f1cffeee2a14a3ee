package connection.conn;

import android.content.Context;

import connection.cache.annotation.Cache;
import connection.converter.intr.IRequestConverter;
import connection.converter.intr.IResponseConverter;
import connection.exception.ConnectionException;
import connection.param.BaseParam;

import java.util.List;

/**
 * One request to the server. execute() carries @Cache here, where the cache strategies see it
 * through the Proxy.
 */
public interface IServerConnection {

    void setUrl(String url);

    void setRespConverter(IResponseConverter respConverter);

    void setErrorConverter(IResponseConverter errorConverter);

    void setReqConverter(IRequestConverter reqConverter);

    void addParams(List<BaseParam<String, String>> params);

    void setTag(String tag);

    /**
     * The cache key; never null: the URL with its query unless a tag was set.
     */
    String getTag();

    void setContext(Context context);

    /**
     * Timeout in ms; -1 means there is no network.
     */
    void setTimeout(int timeout);

    void disconnect();

    @Cache
    Object execute() throws ConnectionException;
}

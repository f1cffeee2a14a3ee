/*
 * Setters collect the setup, then execute builds the target URL from url plus the non-null params
 * and opens an HttpURLConnection. When a request converter is set, its bytes are streamed to the
 * server. On a 2xx the body goes to the response converter; otherwise it goes to the error
 * converter and a ConnectionException is thrown. The open connection is kept in a field so
 * disconnect can abort it. equals and hashCode use the same full URL and body.
 */
package connection.conn;

import android.content.Context;

import connection.converter.intr.IRequestConverter;
import connection.converter.intr.IResponseConverter;
import connection.exception.ConnectionException;
import connection.exception.ErrorType;
import connection.logging.Log;
import connection.param.BaseParam;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plain HTTP connection: a JSON POST when a request converter is set, otherwise a GET with the
 * params in the query. Two connections are equal when they make the same request: the same URL with
 * its query and the same body.
 */
public class HTTPConnection implements IServerConnection {
    /**
     * Shared by all instances and counts attempts in all; at 1 a failed connection is not retried.
     */
    protected static int tries = 1;

    protected String url;
    protected IResponseConverter respConverter;
    protected IResponseConverter errorConverter;
    protected IRequestConverter reqConverter;
    protected List<BaseParam<String, String>> params = new ArrayList<>();
    protected String tag;
    protected Context context;
    protected int timeout;
    protected HttpURLConnection connection;
    /**
     * Set by load just after connect succeeds; execute then refuses a retry because the request
     * may have reached the server.
     */
    private boolean connected;

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void setRespConverter(IResponseConverter respConverter) {
        this.respConverter = respConverter;
    }

    @Override
    public void setErrorConverter(IResponseConverter errorConverter) {
        this.errorConverter = errorConverter;
    }

    @Override
    public void setReqConverter(IRequestConverter reqConverter) {
        this.reqConverter = reqConverter;
    }

    @Override
    public void addParams(List<BaseParam<String, String>> params) {
        this.params.addAll(params);
    }

    @Override
    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String getTag() {
        // Falls back to the full URL, so untagged connections making the same request share a tag.
        return tag != null ? tag : getFullUrl();
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public void disconnect() {
        if (connection != null) {
            connection.disconnect();
        }
    }

    protected String getFullUrl() {
        StringBuilder sb = new StringBuilder(String.valueOf(url));
        // A url that already has a query gets the params after '&', e.g. "a?x=1" plus lang=en
        // gives "a?x=1&lang=en"; otherwise the first param opens with '?'.
        String del = url != null && url.contains("?") ? "&" : "?";
        for (BaseParam<String, String> param : params) {
            // A param with a null value is left out entirely, key included.
            if (param.getValue() == null) continue;
            try {
                sb.append(del).append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            del = "&";
        }
        return sb.toString();
    }

    /**
     * Hook for subclasses to set up the connection before it is used.
     */
    protected void prepare(HttpURLConnection connection) throws IOException, ConnectionException {
    }

    @Override
    public Object execute() throws ConnectionException {
        // A timeout of -1 is taken as no network and fails before any URL is built. Other
        // non-positive values keep HttpURLConnection's default timeouts.
        if (timeout == -1) {
            throw new ConnectionException(ErrorType.NETWORK_CONNECTION_EXCEPTION);
        }
        URL target;
        try {
            target = new URL(getFullUrl());
        } catch (MalformedURLException e) {
            throw new ConnectionException(ErrorType.MALFORMED_EXCEPTION, e);
        }
        // With tries at 3, connect failures on attempts 1 and 2 are retried and attempt 3 throws.
        // A failure after connecting throws on the first attempt.
        for (int attempt = 1; ; attempt++) {
            try {
                return load(target);
            } catch (SocketTimeoutException e) {
                // Caught before IOException, of which it is a subclass, so a timeout is never
                // retried and gets its own error type.
                throw new ConnectionException(ErrorType.TIME_OUT_EXCEPTION, e);
            } catch (IOException e) {
                Log.e("Connection to " + target + " failed, try " + attempt, e);
                disconnect();
                if (attempt >= tries || connected) {
                    throw new ConnectionException(ErrorType.SERVER_CONNECTON_EXCEPTION, e);
                }
            }
        }
    }

    /** Only a connection that could not be made is tried again: once it is made, the request may have gone out. */
    private Object load(URL target) throws IOException, ConnectionException {
        // Reset on each attempt, so a failure in openConnection, prepare or connect counts as not
        // connected.
        connected = false;
        connection = (HttpURLConnection) target.openConnection();
        prepare(connection);
        if (timeout > 0) {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
        }
        if (reqConverter != null) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Fixed-length mode needs the exact byte count that reqConverter.get() later writes.
            connection.setFixedLengthStreamingMode((int) reqConverter.getLength());
        }
        // Method, headers and streaming mode must be set before connect; HttpURLConnection rejects
        // changes to them once connected.
        connection.connect();
        connected = true;
        if (reqConverter != null) {
            OutputStream out = connection.getOutputStream();
            out.write(reqConverter.get());
            out.close();
        }
        int code = connection.getResponseCode();
        Log.v("Response " + code + " from " + target);
        // Any 2xx counts as success, e.g. 204 as well as 200.
        if (code / 100 == 2) {
            if (respConverter == null) {
                return null;
            }
            respConverter.setCode(code);
            respConverter.setInputStream(connection.getInputStream());
            return respConverter.get();
        }
        if (errorConverter != null) {
            errorConverter.setCode(code);
            // The error body is read fully and its stream closed before the converter gets it. A
            // missing error stream gives an empty body.
            errorConverter.setInputStream(new ByteArrayInputStream(readAll(connection.getErrorStream())));
        }
        // A ConnectionException is not an IOException, so an HTTP error status escapes execute's
        // retry loop. Without an error converter, only the code carries the failure.
        throw new ConnectionException(code, errorConverter);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
        }
        return out.toByteArray();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof IServerConnection && !(o instanceof HTTPConnection)) {
            return o.equals(this); // a cache strategy's proxy hands equals on to the connection it wraps
        }
        return o instanceof HTTPConnection && getFullUrl().equals(((HTTPConnection) o).getFullUrl())
                && Arrays.equals(getBody(), ((HTTPConnection) o).getBody());
    }

    @Override
    public int hashCode() {
        // Built from the same full URL and body as equals, so equal connections hash alike. Both
        // methods call reqConverter.get() to build the body each time.
        return 31 * getFullUrl().hashCode() + Arrays.hashCode(getBody());
    }

    private byte[] getBody() {
        return reqConverter != null ? reqConverter.get() : null;
    }
}

/*
 * Holds the status code and body stream that callers set before get; subclasses turn them into a
 * result.
 */
package connection.converter.abstr;

import connection.converter.intr.IResponseConverter;

import java.io.InputStream;

public abstract class AResponseConverter<T> implements IResponseConverter<T> {
    protected int code;
    protected InputStream in;

    @Override
    public void setCode(Integer code) {
        this.code = code;
    }

    @Override
    public void setInputStream(InputStream inputStream) {
        in=inputStream;
    }
}

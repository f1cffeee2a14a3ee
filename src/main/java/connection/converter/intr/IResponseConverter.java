/*
 * Turns a response into a result; setCode and setInputStream are called before get.
 */
package connection.converter.intr;

import connection.exception.ConnectionException;

import java.io.InputStream;

public interface IResponseConverter<T> {

    T get() throws ConnectionException;

    void setCode(Integer code);

    void setInputStream(InputStream inputStream);
}

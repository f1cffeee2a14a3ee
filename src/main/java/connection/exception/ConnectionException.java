/*
 * Carries a connection failure as an ErrorType. A server error also holds the status code and a
 * converter for the error body, while other failures can hold a wrapped cause. getCode reports the
 * HTTP code for server errors and the type's fixed code otherwise. toString and printStackTrace
 * use the wrapped throwable when one is present.
 */
package connection.exception;

import connection.converter.intr.IResponseConverter;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ConnectionException extends Exception {

    private ErrorType errorType;
    private Integer code;
    private IResponseConverter errorConverter;

    private Throwable throwable;

    public ConnectionException(int code, IResponseConverter responseConverter)
    {
        errorType = ErrorType.SERVER_EXCEPTION;
        this.code=code;
        errorConverter=responseConverter;
    }

    /**
     * A null type falls back to UNSUPPORTED_EXCEPTION, so with every constructor errorType is
     * non-null and getCode's switch always has a value.
     */
    public ConnectionException(ErrorType type) {
        if (type != null) {
            errorType = type;
        } else {
            errorType = ErrorType.UNSUPPORTED_EXCEPTION;
        }
    }

    public ConnectionException(ErrorType type, Throwable throwable) {
        this(type);
        // The cause is kept in this field and not passed to super, so getCause stays null;
        // toString and printStackTrace read it from here.
        this.throwable = throwable;
    }

    public Integer getCode() {
        Integer code;
        switch (errorType) {
            case SERVER_EXCEPTION:
                code=this.code;
                break;
            default:
                code=errorType.getCode();
        }
        return code;
    }

    public <K> K getErrorBody(java.lang.Class<K> clazz)
    {
        Object o=null;
        try
        {
            // Without a converter, the null dereference is caught as well, so non-server errors
            // give null; clazz only fixes the cast type.
            o=errorConverter.get();
        }
        catch (Exception e)
        {

        }
        return (K) o;
    }

    @Override
    public String toString() {
        StringBuilder stb = new StringBuilder(200);
        stb.append("Code: ").append(getCode());
        if (throwable != null) {
            stb.append("\n").append(throwable.getMessage()).append("\n");
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            throwable.printStackTrace(pw);
            stb.append(sw.toString());
        }

        return stb.toString();
    }

    @Override
    public void printStackTrace() {
        if (throwable != null) {
            throwable.printStackTrace();
        } else {
            super.printStackTrace();
        }
    }
}

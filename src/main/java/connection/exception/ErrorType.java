/*
 * Kinds of connection failure, each with a fixed negative code that ConnectionException.getCode
 * reports for non-server errors.
 */
package connection.exception;

public enum ErrorType {
    MALFORMED_EXCEPTION(-1),
    TIME_OUT_EXCEPTION(-2),
    SERVER_CONNECTON_EXCEPTION(-3),
    NETWORK_CONNECTION_EXCEPTION(-4),
    UNSUPPORTED_EXCEPTION(-5),
    CLIENT_EXCEPTION(-6),
    SERVER_EXCEPTION(-7);

    private Integer code;

    ErrorType(int code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}

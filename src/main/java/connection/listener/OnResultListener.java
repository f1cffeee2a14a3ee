package connection.listener;

/**
 * Interface gets response data to an associated object
 * @param <T>
 */
public interface OnResultListener<T> {
    /**
     * result can be null; sender is the object given to setSender, or null.
     */
    void onResult(T result, Object sender);
}

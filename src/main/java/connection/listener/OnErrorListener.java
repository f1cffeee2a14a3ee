/*
 * Callback that receives a failed request's exception, time value and sender.
 */
package connection.listener;

import connection.exception.ConnectionException;

public interface OnErrorListener {
    void onError(ConnectionException exception, long connTime, Object sender);
}

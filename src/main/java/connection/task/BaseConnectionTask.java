/*
 * Runs one IServerConnection off the main thread as an AsyncTask and sends the outcome to
 * listeners. doInBackground keeps either the result or a ConnectionException in
 * backgroundException. Subclasses then call doAction or onExceptionOccurred, and both remove the
 * connection from RequestDisplacement and RequestQueue. The finished flag lets
 * replaceResultListener swap in a newer listener only while the result is undelivered.
 */
package connection.task;

import android.content.Context;
import android.os.AsyncTask;

import connection.Constants;
import connection.conn.IServerConnection;
import connection.exception.ConnectionException;
import connection.exception.ErrorType;
import connection.listener.OnErrorListener;
import connection.listener.OnResultListener;
import connection.logging.Log;

import java.lang.reflect.UndeclaredThrowableException;

public abstract class BaseConnectionTask<T> extends AsyncTask<Void, Void, T> {
    protected volatile OnResultListener resultListener;
    protected OnErrorListener exceptionListener;
    /**
     * Set once an outcome is handled, provided a result listener exists; after that,
     * replaceResultListener refuses.
     */
    protected volatile boolean finished;

    protected Context context;
    protected IServerConnection connection;

    protected ConnectionException backgroundException;

    protected long connectionTime;

    protected Object sender;

    @Override
    protected T doInBackground(Void... params) {
        Log.v("Connection task execution");
        T result = null;
        // Start time in milliseconds; subclasses turn it into an elapsed time after execution.
        this.connectionTime = System.currentTimeMillis();
        // With no connection, result and backgroundException both stay null, so the task reports a
        // null result as a success.
        if (connection != null) {
            connection.setTimeout(Constants.getConnectionTimeout(context));
            try {

                result = (T) connection.execute();
                Log.v("Connection task executed");

            } catch (Exception e) {
                Log.v("Connection task execution failed");

                // The ConnectionException is looked for as the cause of the undeclared throwable;
                // any other shape is wrapped below as a CLIENT_EXCEPTION.
                if (e instanceof UndeclaredThrowableException) {
                    if (((UndeclaredThrowableException) e).getUndeclaredThrowable() != null
                            && ((UndeclaredThrowableException) e).getUndeclaredThrowable().getCause() != null
                            && ((UndeclaredThrowableException) e)
                            .getUndeclaredThrowable().getCause() instanceof ConnectionException) {
                        backgroundException = (ConnectionException) ((UndeclaredThrowableException) e)
                                .getUndeclaredThrowable()
                                .getCause();
                    }
                } else if (e instanceof ConnectionException) {
                    backgroundException = (ConnectionException) e;
                }
                if (backgroundException == null) {
                    backgroundException = new ConnectionException(ErrorType.CLIENT_EXCEPTION, e);
                }

            }
        }
        return result;

    }


    protected void onExceptionOccurred(ConnectionException e) {
        if (resultListener != null) {
            synchronized (this) {
                finished = true;
            }
        }
        RequestDisplacement.getInstance().remove(connection);
        RequestQueue.getInstance().remove(connection);
        if (exceptionListener != null) {
            exceptionListener.onError(e, connectionTime, sender);
        }
    }

    protected void doAction(T result) {
        if (resultListener != null) {
            // finished is set and the result delivered under the same lock, so a concurrent
            // replaceResultListener either happens before delivery or returns false.
            synchronized (this) {
                finished = true;
                resultListener.onResult(result, sender);
            }
        }
        // Both registries are cleared, whichever one started the task; removal from RequestQueue
        // also starts its next queued request.
        RequestDisplacement.getInstance().remove(connection);
        RequestQueue.getInstance().remove(connection);
    }


    @Override
    protected void onCancelled(T result) {
        // A cancelled task reports a CLIENT_EXCEPTION with no wrapped cause.
        onExceptionOccurred(new ConnectionException(ErrorType.CLIENT_EXCEPTION));
    }

    public boolean replaceResultListener(OnResultListener resultListener) {
        // Fails fast when there is no listener to replace or the result was already delivered; the
        // caller then starts a new task instead.
        if (this.resultListener == null || finished) {
            return false;
        }
        synchronized (this) {
            if (!finished) {
                Log.v("Replace result listener if too frequent updates requested");
                this.resultListener = resultListener;
            } else {
                return false;
            }

            return true;
        }
    }
}

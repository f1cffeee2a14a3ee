/*
 * An AsyncTask-backed request whose outcome goes to listeners, either passed in or taken from the
 * Context when it implements the listener interfaces. onPostExecute runs on the main thread and
 * turns the stored start time into elapsed milliseconds. It then calls doAction or
 * onExceptionOccurred, depending on backgroundException. RequestDisplacement and RequestQueue
 * manage these tasks through getConnection, getResultListener and execute.
 */
package connection.task;

import android.content.Context;

import connection.conn.IServerConnection;
import connection.listener.OnErrorListener;
import connection.listener.OnResultListener;
import connection.logging.Log;

/**
 * Concrete connection handler.
 *
 * @param <T>	The type of value to be returned
 */
public class ConnectionTask<T> extends BaseConnectionTask<T> {


    public ConnectionTask(Context context, IServerConnection serverConnection) {
        this.context = context;
        this.connection = serverConnection;
        // A Context that is itself a listener receives results and errors without a separate
        // registration.
        if (context instanceof OnResultListener) {
            this.resultListener = (OnResultListener) context;
        }
        if (context instanceof OnErrorListener) {
            this.exceptionListener = (OnErrorListener) context;
        }
        serverConnection.setContext(context);
        Log.v("Connection task created");
    }

    public ConnectionTask(Context context, IServerConnection serverConnection, OnResultListener resultListener, OnErrorListener exceptionListener) {
        this.context = context;
        this.connection = serverConnection;
        this.resultListener = resultListener;
        this.exceptionListener = exceptionListener;
        serverConnection.setContext(context);
        Log.v("Connection task created");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(T result) {
        super.onPostExecute(result);
        Log.v("After execution...");
        // connectionTime held the start time from doInBackground; after this line it is the
        // elapsed time passed to onError.
        this.connectionTime = System.currentTimeMillis() - this.connectionTime;
        // Exceptions thrown by the listeners are caught and logged here.
        try {
            if (backgroundException == null) {
                doAction(result);
            } else {
                onExceptionOccurred(backgroundException);
            }
        } catch (Exception e) {
            Log.e("", e);
        }
    }

    public void setErrorListener(OnErrorListener listener) {
        this.exceptionListener = listener;
    }

    public OnResultListener getResultListener() {
        return this.resultListener;
    }

    public void setResultListener(OnResultListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * With no result listener, doAction delivers nothing and leaves finished false.
     */
    public void removeResultListener() {
        this.resultListener = null;
    }

    public IServerConnection getConnection() {
        return connection;
    }

    public void setSender(Object sender) {
        this.sender = sender;
    }

}

/*
 * Tracks the running ConnectionTask for each connection. A new request for a connection already in
 * flight hands its result listener to the running task instead of starting again, so the newest
 * listener gets the result.
 */
package connection.task;

import connection.conn.IServerConnection;

import java.util.HashMap;

public class RequestDisplacement {
    private static volatile RequestDisplacement instance = null;
    HashMap<IServerConnection, ConnectionTask<?>> tasks;

    private RequestDisplacement() {
        tasks = new HashMap<>();
    }

    public static RequestDisplacement getInstance() {
        if (instance == null) {
            synchronized (RequestDisplacement.class) {
                if (instance == null) {
                    instance = new RequestDisplacement();
                }
            }
        }
        return instance;
    }

    public synchronized void put(ConnectionTask<?> task) {
        ConnectionTask<?> tsk = tasks.get(task.getConnection());
        // If the replacement fails because the earlier task had already delivered or had no
        // listener, the new task takes its place and runs.
        if (tsk == null || !tsk.replaceResultListener(task.getResultListener())) {
            tasks.put(task.getConnection(), task);
            task.execute();
        }
    }

    public synchronized void remove(IServerConnection serverConnection) {
        tasks.remove(serverConnection);
    }
}

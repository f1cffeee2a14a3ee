/*
 * Runs ConnectionTasks one connection at a time, in arrival order. put enqueues the connection and
 * starts the head of the queue. When a task finishes, BaseConnectionTask calls remove, which drops
 * that task and starts the next head. Repeated puts for a connection already queued only update
 * its task or listener.
 */
package connection.task;

import android.os.AsyncTask;

import connection.conn.IServerConnection;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

public class RequestQueue {
    private static RequestQueue instance;
    private HashMap<IServerConnection, ConnectionTask<?>> tasks = new HashMap<>();
    Queue<IServerConnection> queue = new LinkedList<>();

    public static RequestQueue getInstance() {
        if (instance == null) {
            synchronized (RequestDisplacement.class) {
                if (instance == null) {
                    instance = new RequestQueue();
                }
            }
        }
        return instance;
    }

    public synchronized void put(ConnectionTask<?> task) {
        // For puts A then B, the queue is [A, B] and only A runs; A's completion calls remove(A),
        // which starts B.
        if(!queue.contains(task.getConnection()))
            queue.add(task.getConnection());
        add(task);
        if(!queue.isEmpty())
            executeHead();
    }

    private void add(ConnectionTask<?> task) {
        ConnectionTask<?> tsk = tasks.get(task.getConnection());
        // A queued task that is still pending or running takes the new listener; otherwise the new
        // task replaces it in the map.
        if (tsk == null || !tsk.replaceResultListener(task.getResultListener())) {
            tasks.put(task.getConnection(), task);
        }
    }

    public synchronized void remove(IServerConnection serverConnection) {
        queue.remove(serverConnection);
        tasks.remove(serverConnection);
        if(!queue.isEmpty())
            executeHead();
    }

    // A task may only be started once, so the head is executed only while it is still pending.
    private void executeHead() {
        ConnectionTask<?> head = tasks.get(queue.element());
        if (head.getStatus() == AsyncTask.Status.PENDING)
            head.execute();
    }
}

/*
 * Static wrappers that send verbose and error messages to android.util.Log under one tag, and drop
 * them while DEBUG is false.
 */
package connection.logging;

/**
 * Library logging through android.util.Log, written only while DEBUG is on.
 */
public class Log {
    private static final String TAG = "connection";

    /**
     * False by default, so nothing is logged until a caller sets it.
     */
    public static boolean DEBUG = false;

    public static void v(String msg) {
        if (DEBUG) {
            android.util.Log.v(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (DEBUG) {
            android.util.Log.e(TAG, msg);
        }
    }

    public static void e(String msg, Throwable throwable) {
        if (DEBUG) {
            android.util.Log.e(TAG, msg, throwable);
        }
    }
}

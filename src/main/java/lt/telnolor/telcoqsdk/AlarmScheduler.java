/*
 * Sets up the repeating wakeup alarm that fires AlarmReceiver, using the scan interval of the
 * configuration ConfigStorage holds. schedule does nothing while no configuration can be loaded.
 * The existence check and the scheduling both use request code 0 with the same AlarmReceiver
 * intent, so they refer to one alarm.
 */
package lt.telnolor.telcoqsdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

final class AlarmScheduler {

    public static final String TAG = AlarmScheduler.class.getSimpleName();
    private PendingIntent alarmIntent;
    private AlarmManager alarmManager;
    private Context context;

    public AlarmScheduler(Context context) {
        this.context = context;
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * FLAG_NO_CREATE returns null instead of creating the PendingIntent, so a non-null result
     * means a matching alarm intent already exists.
     */
    public static boolean isAlarmScheduled(Context context) {
        return PendingIntent.getBroadcast(context, 0,
                new Intent(context,AlarmReceiver.class),
                PendingIntent.FLAG_NO_CREATE) != null;
    }

    public void schedule(boolean delay, boolean update) {
        TelcoqSDKConfiguration configuration = ConfigStorage.load(context);

        if (delay && update) {
            throw new IllegalStateException("forceStart cannot be true when forceUpdate is set");
        }

        if (configuration != null) {
            Log.d(TAG, "Configuration scan interval " + configuration.scanInterval);
            // Times are elapsed-realtime milliseconds: with delay the first scan comes 60 s from
            // now, otherwise after one scanInterval, e.g. the default 60000 ms.
            long initialScanInterval = SystemClock.elapsedRealtime() +
                    (delay ? 60000L : configuration.scanInterval);
            if (!update && isAlarmScheduled(context)) {
                Log.d(TAG, "Alarm is already set");
                return;
            }

            Log.d(TAG, "Alarm set");
            Intent alarmIntent = new Intent(context, AlarmReceiver.class);
            this.alarmIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, initialScanInterval,
                    configuration.scanInterval, this.alarmIntent);
        }
    }
}

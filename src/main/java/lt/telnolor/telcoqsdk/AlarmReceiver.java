/*
 * Starts SpeedTestService with the API key and the start-scan flag each time the broadcast set up
 * by AlarmScheduler arrives, so every alarm firing requests one scan.
 */
package lt.telnolor.telcoqsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import lt.telnolor.telcoqsdk.utils.ApiKeyProvider;

public final class AlarmReceiver extends BroadcastReceiver {

    private static final String TAG = AlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String apiKey = ApiKeyProvider.getApiKey(context);
        // Without an API key the alarm does nothing.
        if (apiKey != null) {
            Intent speedTestService = new Intent(context, SpeedTestService.class);
            speedTestService.putExtra("startScanKey", true);
            speedTestService.putExtra("api_key", apiKey);
            context.startService(speedTestService);
        }
    }
}

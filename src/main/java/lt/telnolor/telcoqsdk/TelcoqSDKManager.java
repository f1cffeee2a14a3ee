/*
 * Process-wide entry point that starts the SDK. init needs a context holding the boot-completed
 * permission; it builds a default configuration around the API key, keeps a stored configuration
 * when one loads, schedules the repeating scan alarm with a one-minute first delay and starts
 * SpeedTestService. checkPermissions separately asks for those listed runtime permissions not yet
 * granted. The configuration field lives only in this instance and marks whether init has
 * completed.
 */
package lt.telnolor.telcoqsdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import lt.telnolor.telcoqsdk.utils.ApiKeyProvider;

public final class TelcoqSDKManager{

    private static final String TAG = TelcoqSDKManager.class.getSimpleName();
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile TelcoqSDKManager instance = null;

    private TelcoqSDKConfiguration configuration;

    protected TelcoqSDKManager() {
    }

    private static boolean hasBootPermission(Context context) {
        int perm = context.checkCallingOrSelfPermission(Manifest.permission.RECEIVE_BOOT_COMPLETED);
        return perm == PackageManager.PERMISSION_GRANTED;
    }

    public static TelcoqSDKManager getInstance() {
        if (instance == null) {
            synchronized (TelcoqSDKManager.class) {
                if (instance == null) {
                    instance = new TelcoqSDKManager();
                }
            }
        }
        return instance;
    }

    public void checkPermissions(Activity activity) {
        // Below API 23 permissions are granted at install, so nothing is requested.
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> permissionsList = new ArrayList<>();

            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.READ_PHONE_STATE);
            }

            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }

            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }

            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= 16) {
                    permissionsList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
            }

            // All missing permissions go out in one request with code 1, which the activity's
            // onRequestPermissionsResult receives.
            if (permissionsList.size() > 0) {
                String[] permissions = new String[permissionsList.size()];
                for (int i = 0; i < permissionsList.size(); i++) {
                    permissions[i] = permissionsList.get(i);
                }
                ActivityCompat.requestPermissions(activity,
                        permissions,
                        1);
            }

        }
    }

    public synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Telcoq SDK context is null");
        }
        // A repeat call after a successful init returns here, so the alarm and service are not
        // started again.
        if (configuration != null) {
            return;
        }
        if (!hasBootPermission(context)) {
            throw new SecurityException("Telcoq SDK does not have permission: " + Manifest.permission.RECEIVE_BOOT_COMPLETED);
        }

        String authCode = ApiKeyProvider.getApiKey(context);

        // build throws IllegalStateException when no API key is available, so init fails before
        // touching storage.
        TelcoqSDKConfiguration defaultConfiguration = new ConfigBuilder(context).setAuthCode(authCode).build();
        // A loadable saved configuration wins, so its auth code and interval survive restarts; the
        // default is saved only when nothing can be loaded.
        if (ConfigStorage.load(context) != null) {
            configuration = ConfigStorage.load(context);
        } else {
            configuration = defaultConfiguration;
            ConfigStorage.save(context, defaultConfiguration);
        }
        AlarmScheduler scheduler = new AlarmScheduler(context);
        // delay true makes the first alarm fire 60 s from now; an alarm that already exists is
        // left untouched.
        scheduler.schedule(true, false);
        Intent speedTestServiceIntent = new Intent(context, SpeedTestService.class);
        speedTestServiceIntent.putExtra("api_key", authCode);
        // The service gets the current API key, not the one in a stored configuration.
        context.startService(speedTestServiceIntent);
        Log.d(TAG, "Telcoq SDK Initialized");

    }

    public boolean isInitialized() {
        return configuration != null;
    }

}

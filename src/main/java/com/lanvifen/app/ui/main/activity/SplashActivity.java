/*
 * Shows a splash screen whose text is a year range ending in the current year, and switches on
 * debug logging and HTTP keep-alive. After WAIT_TIME milliseconds it stores the device phone
 * number in the application object and opens login if the agreement flag is set in private
 * preferences, otherwise the agreement screen. Back cancels that pending step.
 */
package com.lanvifen.app.ui.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.lanvifen.app.R;
import com.lanvifen.app.application.Tele2Application;
import com.lanvifen.app.core.utils.PhoneUtils;
import com.lanvifen.app.core.utils.T2Log;

import connection.logging.Log;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SplashActivity extends Activity {

    /**
     * Delay in milliseconds before leaving the splash.
     */
    private static int WAIT_TIME = 2000;

    /**
     * Holds its activity only through a weak reference and defines no message handling; it exists
     * to run the posted runnable and let it be cancelled.
     */
    private static class TimeHandler extends Handler {

        private final WeakReference<SplashActivity> wActivity;

        public TimeHandler(SplashActivity activity) {
            wActivity = new WeakReference<>(activity);
        }
    }

    /**
     * Created with the activity, so it posts to the main thread's looper.
     */
    private final TimeHandler handler = new TimeHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        TextView splashYears = (TextView) findViewById(R.id.splash_years);
        // The year is taken from the device clock.
        DateFormat dateFormat = new SimpleDateFormat("yyyy");
        String year = dateFormat.format(new Date());
        splashYears.setText("2011-" + year);

        System.setProperty("http.keepAlive", "true");
        Log.DEBUG = true;
        T2Log.DEBUG = true;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Tele2Application app = (Tele2Application) SplashActivity.this.getApplication();
                app.setMsisdn(PhoneUtils.getPhoneNumber(SplashActivity.this));
                Intent intent;
                SharedPreferences prefs = getSharedPreferences("TeLe2ApP", MODE_PRIVATE);
                // The flag defaults to false, so a fresh install always goes to the agreement
                // screen first.
                if (prefs.getBoolean("agree_accepted", false)) {
                    intent = LoginActivity.getLoginIntent(SplashActivity.this);
                } else {
                    intent = new Intent(SplashActivity.this, AgreementActivity.class);
                }
                startActivity(intent);
                finish();
            }
        }, WAIT_TIME);
    }


    @Override
    public void onBackPressed() {
        // Leaving the splash also drops the pending start of login or the agreement.
        handler.removeCallbacksAndMessages(null);
        finish();
    }
}

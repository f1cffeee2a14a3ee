/*
 * At process start, gives ResourceLoader the application context, replaces three default typefaces
 * with bundled fonts, and on API levels 15 through 22 starts the imported SDK manager if it is not
 * yet initialized. It also holds an msisdn string that callers set and read.
 */
package com.lanvifen.app.application;

import android.app.Application;

import lt.telnolor.telcoqsdk.TelcoqSDKManager;

public class Tele2Application extends Application {
    private String msisdn;

    @Override
    public void onCreate() {
        super.onCreate();
        // Only the context is given here, so ResourceLoader.isInitialized stays false until a user
        // is also supplied.
        ResourceLoader.initLoader(this);
        FontsOverride.setDefaultFont(this, "DEFAULT", "fonts/Tele2SlabWeb-Bold.ttf");
        FontsOverride.setDefaultFont(this, "SERIF", "fonts/Tele2SlabWeb-Regular.ttf");
        FontsOverride.setDefaultFont(this, "DEFAULT_BOLD", "fonts/Tele2SlabWeb-Bold.ttf");

        // Any failure during SDK setup is printed and swallowed, so application start continues.
        try {
            if (android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 <=
                    android.os.Build.VERSION.SDK_INT &&
                    android.os.Build.VERSION.SDK_INT <
                            android.os.Build.VERSION_CODES.M &&
                    !TelcoqSDKManager
                            .getInstance()
                            .isInitialized()) {
                TelcoqSDKManager.getInstance().init(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }
}

package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Play services analytics (com.google.android.gms:play-services-analytics),
 * which can't be had here. One instance per process; its trackers report nothing.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * The tracker configuration (an xml resource) is not read: the stand-in sends nothing.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}

/*
 * Lazily creates one Google Analytics Tracker per TrackerName and caches it in a static map.
 * Because get is static and synchronized, concurrent first calls share one instance. APP_TRACKER
 * uses the app_tracker config, and every other value uses the global config.
 */
package com.lanvifen.app.core.utils;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.lanvifen.app.R;

import java.util.HashMap;

public class TrackerHolder {
    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER
    }

    private static HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

    public static synchronized Tracker get(Context context, TrackerName trackerId){
        Tracker t;
        // The first call for an id builds and stores its tracker, and later calls return that same
        // object.
        if (!trackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            if(trackerId == TrackerName.APP_TRACKER){
                t = analytics.newTracker(R.xml.app_tracker);
            }else{
                t = analytics.newTracker(R.xml.analytics_global_config);
            }

            trackers.put(trackerId, t);
        }else{
            t = trackers.get(trackerId);
        }
        return t;
    }
}

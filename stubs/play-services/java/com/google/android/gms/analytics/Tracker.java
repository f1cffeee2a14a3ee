package com.google.android.gms.analytics;

import java.util.Map;

/**
 * Stand-in for the Google Play services analytics Tracker: it takes the hits and the screen name
 * the app sends and reports them nowhere.
 */
public class Tracker {

    public void send(Map<String, String> hit) {
    }

    public void setScreenName(String screenName) {
    }
}

package com.google.android.gms.analytics;

/**
 * Stand-in for the Google Play services analytics ExceptionParser: turns a throwable into the
 * description of an exception hit.
 */
public interface ExceptionParser {
    String getDescription(String threadName, Throwable throwable);
}

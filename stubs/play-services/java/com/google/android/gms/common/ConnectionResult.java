// Stands in for Google Play services' ConnectionResult (com.google.android.gms:play-services-base),
// which can't be had here. The location stand-in hands on to android.location.LocationManager; a
// context without that service gives SERVICE_MISSING.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SERVICE_MISSING = 1;

    public ConnectionResult(int errorCode) {
    }
}

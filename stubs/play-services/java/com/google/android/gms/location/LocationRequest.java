// Stands in for Google Play services' LocationRequest (com.google.android.gms:play-services-location),
// which can't be had here. FusedLocationProviderApi turns it into a request to
// android.location.LocationManager: the priority picks the providers, the shorter of the two
// intervals is the least time between fixes.
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    int priority;
    long interval = 3600000L;
    long fastestInterval = Long.MAX_VALUE; // until set, fixes come at interval

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }
}

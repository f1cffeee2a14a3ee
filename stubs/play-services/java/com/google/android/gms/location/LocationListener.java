// Stands in for Google Play services' location LocationListener
// (com.google.android.gms:play-services-location), which can't be had here. FusedLocationProviderApi
// calls it with the fixes android.location.LocationManager reports.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}

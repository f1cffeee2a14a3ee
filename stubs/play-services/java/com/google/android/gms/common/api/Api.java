// Stands in for Google Play services' Api (com.google.android.gms:play-services-base), which can't
// be had here. It only names an API to add to a GoogleApiClient; the one there is,
// LocationServices.API, hands on to android.location.LocationManager.
package com.google.android.gms.common.api;

public final class Api {
}

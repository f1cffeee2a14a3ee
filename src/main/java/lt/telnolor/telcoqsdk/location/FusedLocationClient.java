/*
 * Wraps the Google Play services fused location provider. The first construction builds and
 * connects a GoogleApiClient; when its onConnected callback arrives, high-accuracy updates are
 * requested if fine or coarse location permission is granted. Each update is logged and then
 * passed to the optional external listener, unless its extras flag it as a mock location. A static
 * field keeps the first object built, and getInstance returns it. disconnect removes the update
 * request before disconnecting the client.
 */
package lt.telnolor.telcoqsdk.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Android fused location service wrapper
 */
public final class FusedLocationClient implements
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener,
    LocationListener {

  /**
   * The first object constructed; any later construction returns before setting a field.
   */
  private static FusedLocationClient instance;
  private static final String TAG = FusedLocationClient.class.getSimpleName();
  private GoogleApiClient apiClient;
  private LocationRequest locationRequest;
  private LocationServiceState state;
  private Context context;
  private boolean enabled = true;
  private LocationListener externalListener;

  public FusedLocationClient(Context context) {
    if (instance == null) {
      instance = this;
    } else {
      return;
    }
    this.context = context;
    this.state = LocationServiceState.LOCATION_SERVICE_DISCONNECTED;
    apiClient = new GoogleApiClient.Builder(this.context)
        .addApi(LocationServices.API)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this).build();
    apiClient.connect();
    locationRequest = LocationRequest.create();
    // Intervals are in milliseconds: updates come about every 30 s and never faster than every 20
    // s.
    locationRequest
        .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        .setInterval(30000L)
        .setFastestInterval(20000L);

  }

  public static FusedLocationClient getInstance(Context context) {
    // Once an instance exists, the context argument is ignored.
    return (instance != null) ? instance : new FusedLocationClient(context);

  }

  public void connect() {
    // Reconnecting the same client fires onConnected again, which requests updates again.
    apiClient.connect();
  }

  public void setLocationListener(LocationListener listener) {
    this.externalListener = listener;
  }

  public void disconnect() {
    // Skipped when the client is not connected, so removeLocationUpdates is only called on a
    // connected client.
    if (apiClient != null && apiClient.isConnected()) {
      LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
      apiClient.disconnect();
    }
  }

  @Override
  public void onConnected(Bundle bundle) {
    // Without either permission the client stays connected but never requests updates, so nothing
    // reaches the listener.
    if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
        == PackageManager.PERMISSION_GRANTED
        || ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION)
        == PackageManager.PERMISSION_GRANTED) {
      LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
    }
  }

  @Override
  public void onConnectionSuspended(int cause) {

  }

  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {

  }

  @Override
  public void onLocationChanged(Location location) {
    // The location is logged before filtering, so mock locations appear in the log too.
    Log.d(TAG, location.toString());
    if (externalListener != null) {
      Bundle extra = location.getExtras();
      boolean isMock = false;
      // Missing extras count as a real location.
      if (extra != null) {
        // mock locations are not forwarded
        isMock = extra.getBoolean("mockLocation", false);

      }
      if (!isMock) {
        externalListener.onLocationChanged(location);
      }
    }
  }
}

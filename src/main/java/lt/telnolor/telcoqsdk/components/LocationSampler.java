/*
 * Gets a one-shot location fix. start connects the shared FusedLocationClient and registers this
 * object as its listener. The first non-null location disconnects the client and reaches the
 * ScanListener as a ScanEntity tagged LOCATION, with latitude and longitude stored as strings. A
 * null location is reported through onError instead.
 */
package lt.telnolor.telcoqsdk.components;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.LocationListener;

import lt.telnolor.telcoqsdk.entity.ScanEntity;
import lt.telnolor.telcoqsdk.location.FusedLocationClient;

public class LocationSampler implements LocationListener {
  private ScanListener listener;
  private Context context;
  private boolean running;
  private FusedLocationClient locationSource;

  public LocationSampler(ScanListener listener, Context context) {
    this.listener = listener;
    this.context = context;
  }

  public void start() {
    running = true;
    locationSource = FusedLocationClient.getInstance(context);
    locationSource.connect();
    locationSource.setLocationListener(this);
  }

  public void stop() {
    this.running = false;
    // locationSource stays null until start has run, so stop or release before start does nothing.
    if (locationSource != null) {
      locationSource.disconnect();
    }
  }

  public void release() {
    stop();
  }

  @Override public void onLocationChanged(Location location) {
    if (location == null) {
      listener.onError();
    } else {
      // Disconnecting on the first fix ends this round, so a new fix needs another start call.
      locationSource.disconnect();
      ScanEntity entity = new ScanEntity();
      entity.setLatitude(String.valueOf(location.getLatitude()));
      entity.setLongitude(String.valueOf(location.getLongitude()));

      listener.onScanResult(entity, DataSource.LOCATION);
    }
  }
}

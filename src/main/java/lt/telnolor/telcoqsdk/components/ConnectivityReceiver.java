/*
 * Starts or stops the shared TrafficSampler on each connectivity broadcast so that it follows the
 * speed-test service's connection state, and sets the owning ScanController's holdsSampler flag to
 * record whether that controller now holds a sampler reference.
 */
package lt.telnolor.telcoqsdk.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import lt.telnolor.telcoqsdk.datausage.TrafficSampler;

class ConnectivityReceiver extends BroadcastReceiver {

  final ScanController controller;

  ConnectivityReceiver(ScanController controller) {
    this.controller = controller;
  }

  @Override public void onReceive(Context context, Intent intent) {
    if (controller.service != null) {
      boolean isConnected = controller.service.isConnected();
      if (!TrafficSampler.getInstance().isActive() && isConnected) {
        Log.d(ScanController.TAG, "startSampling");
        TrafficSampler.getInstance().acquire();
        controller.holdsSampler = true;
      }
      // Both checks read isActive afresh, but after the first branch acquires, this one is skipped
      // because the device is connected.
      if (TrafficSampler.getInstance().isActive() && !isConnected) {
        Log.d(ScanController.TAG, "stopSampling");
        TrafficSampler.getInstance().release();
        controller.holdsSampler = false;
      }
    }
  }
}

/*
 * A broadcast receiver that, on each broadcast, copies the connected access point's details from
 * WifiManager into the collector's shared ScanEntity and then notifies the collector's listener.
 */
package lt.telnolor.telcoqsdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

class WifiScanReceiver extends BroadcastReceiver {
  final SignalCollector collector;

  WifiScanReceiver(SignalCollector signalCollector) {
    this.collector = signalCollector;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Uses the collector's context rather than the one passed in; the collector is fully
    // constructed by the time a broadcast arrives.
    WifiManager wifiManager
        = (WifiManager) collector.context.getSystemService(Context.WIFI_SERVICE);
    // If Wi-Fi is not enabled, nothing is written, but the listener is still notified with the
    // previous values.
    if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
      List<ScanResult> list = wifiManager.getScanResults();

      // only the access point the device is associated with is recorded
      for (ScanResult sr : list) {

        // Matches scan results against the current connection's BSSID; a null connection BSSID
        // matches nothing, leaving the Wi-Fi fields unchanged.
        if (sr.BSSID.equals(wifiManager.getConnectionInfo().getBSSID())) {
          String capabilities = sr.capabilities;
          int frequency = sr.frequency;
          // RSSI, link speed (in Mbps) and MAC address come from the live connection info, while
          // frequency and capabilities come from the cached scan result.
          int rssi = wifiManager.getConnectionInfo().getRssi();
          String bssid = wifiManager.getConnectionInfo().getBSSID();
          String mac = wifiManager.getConnectionInfo().getMacAddress();
          int linkSpeed = wifiManager.getConnectionInfo().getLinkSpeed();

          collector.scanEntity.setWifiRssi(rssi);
          collector.scanEntity.setWifiCapabilities(capabilities);
          collector.scanEntity.setMac(mac);
          collector.scanEntity.setBssid(bssid);
          collector.scanEntity.setLinkSpeed(linkSpeed);
          collector.scanEntity.setFrequency(frequency);
        }

      }

    }

    collector.wifiReady = true;
    collector.notifyListener();

  }
}

/*
 * Wraps a SignalCollector so that each ScanEntity it produces reaches the ScanListener tagged
 * SIGNAL. start resets the collector's entity, registers this object, and starts collection. stop
 * halts it, and release stops and then drops both the collector and the NetworkInfoHelper that
 * getSignalSource exposes.
 */
package lt.telnolor.telcoqsdk.components;

import android.content.Context;

import lt.telnolor.telcoqsdk.entity.ScanEntity;
import lt.telnolor.telcoqsdk.utils.NetworkInfoHelper;
import lt.telnolor.telcoqsdk.utils.ScanCallback;
import lt.telnolor.telcoqsdk.utils.SignalCollector;

public class SignalScanner
    implements ScanCallback {

  private static final String TAG = SignalScanner.class.getSimpleName();
  private ScanListener listener;
  private Context context;
  private NetworkInfoHelper signalSource;
  private SignalCollector signalMonitor;
  private boolean scanning;

  public SignalScanner(ScanListener listener, Context context) {
    this.listener = listener;
    this.context = context;

    signalSource = NetworkInfoHelper.getInstance(context);
    signalMonitor = new SignalCollector(context);
  }

  public void start() {
    scanning = true;
    signalMonitor.resetScanEntity();
    signalMonitor.setListener(this);
    signalMonitor.start(context);
  }

  @Override public void onScanEntity(ScanEntity entity) {
    listener.onScanResult(entity, DataSource.SIGNAL);
  }

  public void stop() {
    this.scanning = false;
    // signalMonitor is null after release, so a later stop leaves the collector alone.
    if (signalMonitor != null) {
      signalMonitor.stop(context);
    }
  }

  public void release() {
    stop();
    signalSource = null;
    signalMonitor = null;
  }

  public boolean isScanning() {
    return scanning;
  }

  /**
   * Returns null once release has run.
   */
  public NetworkInfoHelper getSignalSource() {
    return signalSource;
  }
}

/*
 * Ties a speed test to passive data-usage measurement for one scan. The constructor takes a
 * TrafficSampler reference if the service is already connected and registers a
 * ConnectivityReceiver that keeps that reference in step with later changes. It then configures
 * the UsageTracker singleton, joins its listeners, and posts a task that points usage tracking at
 * the uid of the app whose process is com.android.vending. Speed-test results come back through
 * the SpeedTestListener callbacks and are stamped with the scan id before reaching the
 * RunningScanListener. destroy undoes the registrations.
 */
package lt.telnolor.telcoqsdk.components;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

import lt.telnolor.telcoqsdk.SpeedTestController;
import lt.telnolor.telcoqsdk.SpeedTestListener;
import lt.telnolor.telcoqsdk.SpeedTestService;
import lt.telnolor.telcoqsdk.datausage.ReportInterval;
import lt.telnolor.telcoqsdk.datausage.TrafficSampler;
import lt.telnolor.telcoqsdk.datausage.UsageListener;
import lt.telnolor.telcoqsdk.datausage.UsageTracker;
import lt.telnolor.telcoqsdk.entity.ScanEntity;

public class ScanController implements UsageListener, SpeedTestListener {

  static final String TAG = ScanController.class.getSimpleName();
  /**
   * A no-argument Handler binds to the Looper of the constructing thread, so initTask runs on that
   * thread after the constructor returns.
   */
  private Handler handler = new Handler();

  private RunningScanListener listener;
  private SpeedTestController controller;
  private final Context context;
  private ArrayList<String> packageNames = new ArrayList<>(Arrays.asList("google_play", "youtube"));
  private int targetUid = -1;

  private Runnable initTask = new Runnable() {
    @Override public void run() {
      startMonitoringApp("google_play");
    }
  };
  /**
   * Built with this before the constructor body runs. It reads service and holdsSampler only when
   * a broadcast arrives, which can only happen after registration.
   */
  private ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver(this);
  private int scanId;
  private boolean testing;
  /**
   * Package-private so that ConnectivityReceiver can query the connection state.
   */
  final SpeedTestService service;
  /**
   * True while this controller counts as holding one TrafficSampler reference. destroy releases a
   * reference only when it is set.
   */
  boolean holdsSampler;

  public ScanController(RunningScanListener listener, SpeedTestService service) {
    this.listener = listener;
    this.context = service;
    this.service = service;
    // If another holder already keeps the sampler active, nothing is acquired, holdsSampler stays
    // false, and destroy will not release.
    if (this.service.isConnected() && !TrafficSampler.getInstance().isActive()) {
      Log.d(TAG, "startSampling");
      TrafficSampler.getInstance().acquire();
      holdsSampler = true;
    }
    context.registerReceiver(connectivityReceiver,
        new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    controller = new SpeedTestController(context);
    controller.setListener(this);
    UsageTracker.getInstance().addListener(this);
    // These settings are global. With smoothing off, the first accepted sample of each session is
    // not counted. With useSmoothed off, the last sample is reverted before a session's average is
    // judged.
    UsageTracker.getInstance().setPeriod(ReportInterval.ONE_MINUTE);
    UsageTracker.getInstance().setSmoothingEnabled(false);
    UsageTracker.getInstance().setUseSmoothed(false);

    // Posting defers the package-manager scan until after construction.
    handler.post(initTask);
  }

  /**
   * Scans every installed application in turn and returns the uid of the first whose processName
   * equals key exactly, or -1 if none matches.
   */
  private int findUidByProcess(Context context, String key) {
    for (ApplicationInfo app : context.getPackageManager()
        .getInstalledApplications(PackageManager.GET_META_DATA)) {
      if (app.processName.equals(key)) {
        return app.uid;
      }
    }
    return -1;
  }

  /**
   * For example, google_play resolves to com.android.vending. If such a process name is installed,
   * its uid becomes the UsageTracker uid, and SampleHandler then reads traffic for that uid
   * instead of this process's own.
   */
  final void startMonitoringApp(String name) {
    String fullName = resolvePackageName(name);
    int uid = findUidByProcess(context, fullName);
    if (uid != -1) {
      Log.d(TAG, name + " found:" + uid);
      UsageTracker.getInstance().setUid(uid);
    } else {
      Log.d(TAG, "Cannot get " + name + " uui");
    }
  }

  /**
   * Only three names are known, and any other name maps to an empty string.
   */
  private String resolvePackageName(String name) {
    String result;
    switch (name) {
      case "google_play":
        result = "com.android.vending";
        break;
      case "youtube":
        result = "com.google.android.youtube";
        break;
      case "dropbox":
        result = "com.dropbox.android";
        break;
      default:
        result = "";
    }
    return result;
  }

  @Override public void onTestFinished() {
    listener.onError();
  }

  /**
   * Runs inside UsageTracker's locked endSession. A settled download speed is handed to the speed
   * test and followed by a ping, but only while the listener reports it is running.
   */
  @Override public synchronized void onDownloadSpeed(double speed) {
    if (listener.isRunning()) {
      controller.setDownloadSpeed(speed);
      controller.startPing();
    }
  }

  @Override public void onDownloadProgress(double speed, int progress) {
  }

  public void setScanId(int scanId) {
    this.scanId = scanId;
  }

  public void setDownloadUrl(String url) {
    controller.setDownloadUrl(url);
  }

  /**
   * A null entity is reported as an error. Otherwise the scanId last set through setScanId is
   * stamped on before the entity is forwarded as a SCAN result.
   */
  @Override public synchronized void onTestResult(ScanEntity scanEntity) {
    if (scanEntity == null) {
      listener.onError();
    } else {
      scanEntity.setScanId(scanId);
      listener.onScanResult(scanEntity, DataSource.SCAN);
    }
  }

  public void startSpeedTest() {
    testing = true;
    controller.start();
  }

  @Override public synchronized void onUploadSpeed(double speed) {
    if (listener.isRunning()) {
      controller.setUploadSpeed(speed);
      controller.startPing();
    }
  }

  @Override public void onUploadProgress(double speed, int progress) {

  }

  public void setUploadUrl(String url) {
    controller.setUploadUrl(url);
  }

  public void stopSpeedTest() {
    testing = false;
    // controller is null after destroy, so calling this then only clears testing.
    if (controller != null && controller.isTestRunning()) {
      controller.cancelTest();
    }
  }

  /**
   * Releases the sampler reference this controller holds, then drops pending init work and
   * the tracker listener. unregisterReceiver throws if the receiver is not registered, hence the
   * catch.
   */
  public void destroy() {

    testing = false;
    if (holdsSampler) {
      TrafficSampler.getInstance().release();
    }

    handler.removeCallbacksAndMessages(null);

    UsageTracker.getInstance().removeListener(this);
    this.controller = null;
    try {
      context.unregisterReceiver(connectivityReceiver);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public boolean isTesting() {
    return testing;
  }
}

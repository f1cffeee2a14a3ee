/*
 * Keeps one ScanController, SignalScanner and LocationSampler, built on the first enabled start
 * and released in onDestroy. Each start re-reads the configuration and the api_key extra. A scan
 * clears the earlier readings and starts all three components. onScanResult keeps the latest
 * SIGNAL and LOCATION entities, and on SCAN it sends the result and finishes. The scanning flag
 * stops a second alarm from starting a scan that overlaps.
 */
package lt.telnolor.telcoqsdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;

import lt.telnolor.telcoqsdk.components.DataSource;
import lt.telnolor.telcoqsdk.components.LocationSampler;
import lt.telnolor.telcoqsdk.components.RunningScanListener;
import lt.telnolor.telcoqsdk.components.ScanController;
import lt.telnolor.telcoqsdk.components.SignalScanner;
import lt.telnolor.telcoqsdk.entity.ScanEntity;
import lt.telnolor.telcoqsdk.utils.ApiKeyProvider;
import lt.telnolor.telcoqsdk.utils.NetworkInfoHelper;

/**
 * Started by TelcoqSDKManager.init and, with startScanKey, by AlarmReceiver. Nothing runs unless
 * the stored configuration has scans enabled. Then ScanController samples passive traffic, and each
 * alarm runs one scan: signal, one location fix and the speed test. Each speed result is posted to
 * the results URL as a form, with the scan's latest signal and location readings. The URLs are
 * application meta-data in the manifest.
 */
public class SpeedTestService extends Service implements RunningScanListener {

    private static final String TAG = SpeedTestService.class.getSimpleName();
    private final OkHttpClient httpClient = new OkHttpClient();
    private ScanController scanController;
    private SignalScanner signalScanner;
    private LocationSampler locationSampler;
    private ScanEntity signal;
    private ScanEntity location;
    private String apiKey;
    private boolean running;
    private boolean scanning;
    private int scanId;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        TelcoqSDKConfiguration configuration = ConfigStorage.load(this);
        // A missing configuration counts as disabled.
        running = configuration != null && configuration.scansEnabled;
        if (!running) {
            stopSelf();
            return START_NOT_STICKY;
        }
        apiKey = intent.getStringExtra("api_key");
        // The components are built once per service instance, and later starts reuse them.
        if (scanController == null) {
            scanController = new ScanController(this, this);
            signalScanner = new SignalScanner(this, this);
            locationSampler = new LocationSampler(this, this);
        }
        // A start request that arrives while a scan is in progress is ignored.
        if (intent.getBooleanExtra("startScanKey", false) && !scanning) {
            startScan();
        }
        return START_NOT_STICKY;
    }

    private void startScan() {
        scanning = true;
        // Clearing these keeps a result from being posted with the previous scan's signal or
        // location.
        signal = null;
        location = null;
        // Pre-increment makes the first id 1. The counter lives in this instance only and starts
        // again at 0 when the service is recreated.
        scanController.setScanId(++scanId);
        // The URLs are read again on every scan.
        scanController.setDownloadUrl(ApiKeyProvider.getSetting(this, "lt.telnolor.telcoqsdk.DOWNLOAD_URL"));
        scanController.setUploadUrl(ApiKeyProvider.getSetting(this, "lt.telnolor.telcoqsdk.UPLOAD_URL"));
        signalScanner.start();
        locationSampler.start();
        scanController.startSpeedTest();
    }

    private void finishScan() {
        // Clearing the flag lets the next alarm start a new scan.
        scanning = false;
        signalScanner.stop();
        locationSampler.stop();
        scanController.stopSpeedTest();
    }

    @Override
    public void onScanResult(ScanEntity entity, DataSource dataSource) {
        switch (dataSource) {
            case SIGNAL:
                signal = entity;
                break;
            case LOCATION:
                location = entity;
                break;
            case SCAN:
                // send runs before finishScan, while signal and location still hold this scan's
                // readings.
                send(entity);
                // The guard keeps a SCAN result that arrives after the scan has finished from
                // stopping the components a second time.
                if (scanning) {
                    finishScan();
                }
                break;
        }
    }

    /**
     * A failed speed test ends the scan without a result.
     */
    @Override
    public void onError() {
        if (scanning) {
            finishScan();
        }
    }

    @Override
    public boolean isRunning() {
        // Reflects the configuration read by the most recent onStartCommand.
        return running;
    }

    public boolean isConnected() {
        return NetworkInfoHelper.getInstance(this).isConnected();
    }

    private void send(ScanEntity result) {
        FormBodyBuilder form = new FormBodyBuilder(this);
        form.addField("api_key", apiKey);
        NetworkInfoHelper network = signalScanner.getSignalSource();
        form.addField("network_type", network.getNetworkTypeName());
        form.addField("operator", network.getOperatorCode());
        // A field name present in more than one entity is added once from each entity, in this
        // order.
        for (ScanEntity entity : new ScanEntity[] {signal, location, result}) {
            if (entity != null) {
                for (Map.Entry<String, Object> field : entity.getFields().entrySet()) {
                    // String.valueOf turns an Integer 1500 into "1500".
                    form.addField(field.getKey(), String.valueOf(field.getValue()));
                }
            }
        }
        Request request = new Request.Builder()
                .url(ApiKeyProvider.getSetting(this, "lt.telnolor.telcoqsdk.RESULTS_URL"))
                .post(form.build())
                .build();
        // Posted off the main thread; a result that can't be sent is dropped.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.w(TAG, "Scan result not sent", e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                Log.d(TAG, "Scan result sent: " + response.code());
                // Closing the body releases the connection.
                response.body().close();
            }
        });
    }

    @Override
    public void onDestroy() {
        // All three components are created together, so checking one is enough.
        if (scanController != null) {
            scanController.destroy();
            signalScanner.release();
            locationSampler.release();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

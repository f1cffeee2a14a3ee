/*
 * Robolectric tests for the SDK's setup, alarm-driven scan, signal and location sampling, speed
 * test and permission handling. The shared listener records each ScanEntity and its DataSource in
 * two parallel lists, so index i of one matches index i of the other. clearSingletons resets three
 * static singletons before every test. Manifest meta-data is edited in place to drive init and to
 * find the results server's port. startServer runs an SdkServer that collects posted results and
 * uploads. runUntil advances the main looper until a condition holds, which lets background work
 * post back to it.
 */
package lt.telnolor.telcoqsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import lt.telnolor.telcoqsdk.components.DataSource;
import lt.telnolor.telcoqsdk.components.LocationSampler;
import lt.telnolor.telcoqsdk.components.ScanController;
import lt.telnolor.telcoqsdk.components.ScanListener;
import lt.telnolor.telcoqsdk.components.SignalScanner;
import lt.telnolor.telcoqsdk.datausage.TrafficSampler;
import lt.telnolor.telcoqsdk.entity.ScanEntity;
import lt.telnolor.telcoqsdk.location.FusedLocationClient;
import lt.telnolor.telcoqsdk.utils.ApiKeyProvider;
import lt.telnolor.telcoqsdk.utils.NetworkInfoHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.SignalStrengthBuilder;

import stubs.server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class TelcoqSDKTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ScanEntity> results = new ArrayList<>();
    private final List<DataSource> sources = new ArrayList<>();
    /**
     * Errors are ignored; tests judge only by what reached results and sources.
     */
    private final ScanListener listener = new ScanListener() {
        @Override public void onScanResult(ScanEntity entity, DataSource dataSource) {
            results.add(entity);
            sources.add(dataSource);
        }

        @Override public void onError() {
        }
    };

    /** Robolectric keeps static fields between tests: the SDK's singletons would keep an old context. */
    @Before
    public void clearSingletons() throws Exception {
        // Each named class must declare a static field called "instance", or getDeclaredField
        // throws and the setup fails.
        for (Class<?> type : new Class<?>[] {TelcoqSDKManager.class, NetworkInfoHelper.class, FusedLocationClient.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            // A null target is allowed because the field is static.
            instance.set(null, null);
        }
    }

    /**
     * Returns the installed package's own meta-data Bundle, not a copy, so the remove and
     * putString calls in the init test change what init reads.
     */
    private Bundle metaData() {
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
    }

    /** The SDK's server stand-in on the port of the manifest's results URL, with a download the 8 s test can't finish. */
    private SdkServer startServer() throws Exception {
        // The port comes from the RESULTS_URL meta-data, so results the SDK posts reach this
        // server. Uri.getPort gives -1 when the URL names no port.
        int port = Uri.parse(metaData().getString("lt.telnolor.telcoqsdk.RESULTS_URL")).getPort();
        // 1L << 30 is 1,073,741,824 bytes.
        return new SdkServer(port, ApiKeyProvider.getApiKey(app), 1L << 30);
    }

    /** Runs the main looper on a clock that moves about four times faster than real time. */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        // At most 6000 rounds of 10 ms each, or 60 s of looper time, before the final assertion
        // fails.
        for (int i = 0; i < 6000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(2);
        }
        assertTrue(done.getAsBoolean());
    }

    private void enableGpsFix(Context context, double latitude, double longitude) {
        LocationManager locationManager = context.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Runs the main-looper work queued by enabling the provider before the fix is simulated.
        shadowOf(Looper.getMainLooper()).idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf(locationManager).simulateLocation(fix);
        // Delivers the simulated fix to listeners on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initStoresConfigurationSetsAlarmAndStartsServiceOnce() {
        TelcoqSDKManager sdk = TelcoqSDKManager.getInstance();
        // Without RECEIVE_BOOT_COMPLETED, init refuses with a SecurityException.
        assertThrows(SecurityException.class, () -> sdk.init(app));
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_BOOT_COMPLETED);
        String key = ApiKeyProvider.getApiKey(app);
        metaData().remove("lt.telnolor.telcoqsdk.API_KEY");
        // With the API key removed from meta-data, init throws IllegalStateException; the key is
        // then restored for the real call.
        assertThrows(IllegalStateException.class, () -> sdk.init(app));
        metaData().putString("lt.telnolor.telcoqsdk.API_KEY", key);

        sdk.init(app);

        // init writes a non-empty config file under files/speedtest.
        assertTrue(new File(app.getFilesDir(), "speedtest/speedtest_config").length() > 0);
        assertTrue(ConfigStorage.load(app).scansEnabled);
        // 60000 ms is a repeating alarm of one minute.
        assertEquals(60000L, shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().getIntervalMs());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SpeedTestService.class.getName(), started.getComponent().getClassName());
        assertEquals(key, started.getStringExtra("api_key"));
        // A second init on the same manager must not start the service again, so no further
        // started intent is queued.
        sdk.init(app);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void alarmRunsOneScanWhoseResultReachesTheServer() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Saving a config whose auth code is the API key lets the service scan without running
        // init.
        ConfigStorage.save(app, new ConfigBuilder(app).setAuthCode(ApiKeyProvider.getApiKey(app)).build());
        SdkServer server = startServer();
        try {
            // The receiver is called directly; its only visible effect is the service intent
            // checked next.
            new AlarmReceiver().onReceive(app, new Intent());
            Intent intent = shadowOf(app).getNextStartedService();
            assertTrue(intent.getBooleanExtra("startScanKey", false));
            // The service is created and started with the alarm's intent, using flags 0 and start
            // id 1.
            ServiceController<SpeedTestService> service =
                    Robolectric.buildService(SpeedTestService.class, intent).create().startCommand(0, 1);
            // The fix goes to the service's context, because that is where its location sampling
            // runs.
            enableGpsFix(service.get(), 54.687, 25.279);

            // Waits for both a posted result and an upload, since the result carries speeds
            // measured by the transfer test.
            runUntil(() -> !server.results().isEmpty() && !server.uploads().isEmpty());
            Map<String, String> result = server.results().get(0);
            // The first scan after a clean start carries scan id "1".
            assertEquals("1", result.get("scan_id"));
            assertEquals("54.687", result.get("latitude"));
            assertTrue(Integer.parseInt(result.get("download_speed")) > 0);
            assertTrue(Integer.parseInt(result.get("upload_speed")) > 0);
            assertTrue(server.uploads().get(0) > 0);
            service.destroy();
        } finally {
            server.stop();
        }
    }

    @Test
    public void signalScannerReportsCellAndWifiValues() {
        // Marks Wi-Fi as the active connected network, so the scanner reports Wi-Fi values.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wifi = app.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The same BSSID appears in the connection info and in the scan result; the frequency
        // asserted later is set only on the scan result.
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(info).setRssi(-61);
        shadowOf(info).setLinkSpeed(72);
        shadowOf(wifi).setConnectionInfo(info);
        ScanResult accessPoint = new ScanResult();
        accessPoint.BSSID = "02:00:00:00:00:01";
        accessPoint.capabilities = "[WPA2-PSK-CCMP][ESS]";
        accessPoint.frequency = 2437;
        shadowOf(wifi).setScanResults(Collections.singletonList(accessPoint));
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        GsmCellLocation cell = new GsmCellLocation();
        // LAC 4021 and CID 31337 are the values read back as lac and cell_id.
        cell.setLacAndCid(4021, 31337);

        SignalScanner scanner = new SignalScanner(listener, app);
        scanner.start();
        // The cell location and signal strength are set after start(), so they reach the scanner
        // as updates.
        shadowOf(telephony).setCellLocation(cell);
        shadowOf(telephony).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                Collections.singletonList(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-75).setBer(2).build())).build());
        // The RSSI-changed broadcast and the idle looper let the scanner emit a result with all
        // values in place.
        app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        scanner.release();

        // Only the last emitted result is checked, because earlier ones may lack values set after
        // start().
        assertEquals(DataSource.SIGNAL, sources.get(sources.size() - 1));
        Map<String, Object> fields = results.get(results.size() - 1).getFields();
        assertEquals(31337, fields.get("cell_id"));
        assertEquals(4021, fields.get("lac"));
        // The GSM level comes back as the string "-75", while cell_id and lac are Integers.
        assertEquals("-75", fields.get("gsm_dbm"));
        assertEquals("02:00:00:00:00:01", fields.get("bssid"));
        assertEquals(-61, fields.get("wifi_rssi"));
        assertEquals(2437, fields.get("frequency"));
    }

    @Test
    public void locationSamplerReportsOneFix() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        new LocationSampler(listener, app).start();
        enableGpsFix(app, 54.9, 23.9);
        // Exactly one entry shows that a single fix gives a single LOCATION result.
        assertEquals(Collections.singletonList(DataSource.LOCATION), sources);
        assertEquals("54.9", results.get(0).getFields().get("latitude"));
        assertEquals("23.9", results.get(0).getFields().get("longitude"));
    }

    @Test
    public void speedTestDownloadsUploadsAndReportsSpeeds() throws Exception {
        SdkServer server = startServer();
        List<ScanEntity> done = new ArrayList<>();
        try {
            SpeedTestController controller = new SpeedTestController(app).setListener(new SpeedTestListener() {
                @Override public void onTestResult(ScanEntity result) {
                    done.add(result);
                }

                @Override public void onTestFinished() {
                }

                @Override public void onDownloadProgress(double speed, int progress) {
                }

                @Override public void onUploadProgress(double speed, int progress) {
                }
            });
            // Both URLs point at the local server, so no outside network is needed.
            controller.setDownloadUrl("http://127.0.0.1:" + server.port() + "/download");
            controller.setUploadUrl("http://127.0.0.1:" + server.port() + "/upload");
            controller.start();
            runUntil(() -> !done.isEmpty() && !server.uploads().isEmpty());
            Map<String, Object> fields = done.get(0).getFields();
            assertTrue((Integer) fields.get("download_speed") > 0);
            assertTrue((Integer) fields.get("upload_speed") > 0);
            assertNull(fields.get("ping")); // there is no /system/bin/ping here
            // One test run makes exactly one upload request.
            assertEquals(1, server.uploads().size());
        } finally {
            server.stop();
        }
    }

    @Test
    public void uploadSpeedJoinsTheDownloadSpeedMeasuredBeforeIt() {
        SpeedTestController controller = new SpeedTestController(app);
        controller.setDownloadSpeed(2000);
        controller.setUploadSpeed(500);
        // Setting the upload speed afterwards must keep the download speed already stored in the
        // same entity.
        assertEquals(2000, controller.scanEntity.getFields().get("download_speed"));
        assertEquals(500, controller.scanEntity.getFields().get("upload_speed"));
    }

    @Test
    public void uploadThatEndsOnTimeCompletesItsRequest() throws Exception {
        SdkServer server = startServer();
        try {
            // The callback limits the upload to 1 s, so the body ends and the request completes
            // with a response.
            UploadRequestBody body = new UploadRequestBody("application/x-www-form-urlencoded", new TransferCallback() {
                @Override public int getDurationSeconds() {
                    return 1;
                }

                @Override public void onSpeed(long bitsPerSecond) {
                }

                @Override public void onElapsedMillis(long elapsedMillis) {
                }
            });
            Response response = new OkHttpClient().newCall(new Request.Builder()
                    .url("http://127.0.0.1:" + server.port() + "/upload").post(body).build()).execute();
            // The body is closed to free the connection before the code is checked.
            response.body().close();
            assertEquals(200, response.code());
        } finally {
            server.stop();
        }
    }

    @Test
    public void destroyedScanControllerLeavesAnotherHoldersSamplingOn() {
        SpeedTestService service = Robolectric.buildService(SpeedTestService.class).create().get();
        TrafficSampler sampler = TrafficSampler.getInstance();
        // The test holds its own reference on the sampler before the controller is destroyed.
        sampler.acquire();
        new ScanController(service, service).destroy();
        // Destroying the controller must not switch off sampling that the test still holds.
        assertTrue(sampler.isActive());
        // Releases the test's hold so that the singleton sampler does not stay active.
        sampler.release();
    }

    @Test
    public void checkPermissionsAsksForThoseNotGranted() {
        // Two of the five permissions are granted, so only the other three must be requested, in
        // the order asserted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TelcoqSDKManager.getInstance().checkPermissions(activity);
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}

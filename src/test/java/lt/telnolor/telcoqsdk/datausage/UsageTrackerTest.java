/*
 * Tests for UsageTracker and TrafficSampler. Traffic comes from a temporary file written in the
 * kernel's per-uid stats format, with TrafficStatsReader.statsFile pointed at that file. The
 * singleton sampler reads on a looper thread named "ParseThread", which the first test advances
 * one second at a time. The other two tests use fresh UsageTracker instances, so their sessions
 * and listeners are kept apart. Each listener gets speeds in kbit/s, and a session report fires
 * when the session ends.
 */
package lt.telnolor.telcoqsdk.datausage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Process;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UsageTrackerTest {

    private final String kernelFile = TrafficStatsReader.statsFile;

    @After
    public void restoreStatsFile() {
        TrafficStatsReader.statsFile = kernelFile;
    }

    /**
     * Only the first two rows belong to this process's uid. Received bytes are split across wlan0
     * and rmnet0 (counter set 1), sent bytes appear only on wlan0, and the large counts on the
     * other uid's row must be ignored. For received = 3,000,000, each own row shows 1,500,000.
     */
    private static void writeStats(File file, long received, long sent) throws Exception {
        int uid = Process.myUid();
        Files.writeString(file.toPath(), "idx iface acct_tag_hex uid_tag_int cnt_set rx_bytes rx_packets tx_bytes tx_packets\n"
                + "2 wlan0 0x0 " + uid + " 0 " + received / 2 + " 10 " + sent + " 10\n"
                + "3 rmnet0 0x0 " + uid + " 1 " + received / 2 + " 10 0 0\n"
                + "4 wlan0 0x0 " + (uid + 1) + " 0 999999 10 999999 10\n");
    }

    @Test
    public void samplerTurnsByteCountsIntoOneDownloadSpeed() throws Exception {
        File stats = File.createTempFile("stats", null);
        TrafficStatsReader.statsFile = stats.getPath();
        List<Double> speeds = new ArrayList<>();
        UsageTracker tracker = UsageTracker.getInstance();
        UsageListener listener = new UsageListener() {
            @Override public void onDownloadSpeed(double downloadSpeed) {
                speeds.add(downloadSpeed);
            }

            @Override public void onUploadSpeed(double uploadSpeed) {
                // Upload speeds are stored negated, so they would still stand out in the same
                // list.
                speeds.add(-uploadSpeed);
            }
        };
        tracker.addListener(listener);
        tracker.setPeriod(ReportInterval.ONE_MINUTE);
        tracker.setSmoothingEnabled(false);
        tracker.setUseSmoothed(false);
        // A zero baseline is written before sampling starts, so the first delta is measured from
        // nothing.
        writeStats(stats, 0, 0);
        TrafficSampler.getInstance().acquire();
        // get() throws if no looper thread is named "ParseThread", which would mean acquire()
        // started no sampler.
        Looper sampling = ShadowLooper.getAllLoopers().stream()
                .filter(looper -> looper.getThread().getName().equals("ParseThread")).findFirst().get();
        shadowOf(sampling).idle();
        // 1,000,000 bytes a second for 9 s is 8000 kbit/s; then a second without traffic ends the session.
        // Twice: the second session ends inside the report interval.
        for (int second = 1; second <= 20; second++) {
            // (second - second / 10) gives 1 to 9 MB for seconds 1 to 9 and 9 MB again at second
            // 10, a second with no change. It then gives 10 to 18 MB for seconds 11 to 19 and 18
            // MB again at 20.
            writeStats(stats, (second - second / 10) * 1000000L, 0);
            shadowOf(sampling).idleFor(1, TimeUnit.SECONDS);
        }
        TrafficSampler.getInstance().release();
        // Runs anything posted by release(), such as ending the open session, before the count is
        // checked.
        shadowOf(sampling).idle();
        tracker.removeListener(listener);

        assertEquals("the second report is dropped", 1, speeds.size());
        // 1,000,000 bytes a second is 8,000,000 bit/s, or 8000 kbit/s.
        assertEquals(8000.0, speeds.get(0), 0.01);
    }

    @Test
    public void idleDownloadLeavesTheRunningUploadSession() {
        UsageTracker tracker = new UsageTracker();
        tracker.startSession(TransferType.UPLOAD);
        // This sampler is built around the fresh tracker, so ending the download touches only this
        // tracker's sessions.
        new TrafficSampler(tracker).endDownload();
        // Ending an idle download must not stop the upload session that is running.
        assertTrue(tracker.isSampling());
    }

    @Test
    public void listenerRemovedDuringAReportLeavesTheNextItsReport() throws Exception {
        UsageTracker tracker = new UsageTracker();
        CountDownLatch reporting = new CountDownLatch(1);
        CountDownLatch removed = new CountDownLatch(1);
        List<Double> speeds = new CopyOnWriteArrayList<>();
        UsageListener first = new UsageListener() {
            @Override public void onDownloadSpeed(double downloadSpeed) {
                // Signals that the report has reached this listener, then holds it there for at
                // most 1 s.
                reporting.countDown();
                try {
                    removed.await(1, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }

            @Override public void onUploadSpeed(double uploadSpeed) {
            }
        };
        tracker.addListener(first);
        tracker.addListener(new UsageListener() {
            @Override public void onDownloadSpeed(double downloadSpeed) {
                speeds.add(downloadSpeed);
            }

            @Override public void onUploadSpeed(double uploadSpeed) {
            }
        });
        // 1,000,000 bytes a second for 6 s: 8000 kbit/s over more than 5,000,000 bytes, so the session settles.
        tracker.startSession(TransferType.DOWNLOAD);
        for (int second = 0; second < 6; second++) {
            tracker.recordTransfer(1000000, 1000, TransferType.DOWNLOAD);
        }
        // The first listener holds the report, for 1 s at the most, until it is removed from the main thread.
        Thread sampling = new Thread(() -> tracker.endSession(TransferType.DOWNLOAD));
        // The session ends on another thread, so the main thread can remove a listener while the
        // report is in progress.
        sampling.start();
        assertTrue(reporting.await(5, TimeUnit.SECONDS));
        // Removal happens while the report is still inside the first listener's callback.
        tracker.removeListener(first);
        removed.countDown();
        sampling.join();

        // The second listener gets exactly one report, even though the listener list changed
        // during delivery.
        assertEquals(1, speeds.size());
    }
}

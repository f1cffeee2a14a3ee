/*
 * Reference-counted switch for traffic sampling. The first acquire starts SampleHandler's
 * once-a-second loop on a dedicated HandlerThread, and the release that brings the count back to
 * zero asks the loop to finish. Between those points it picks a session direction for UsageTracker
 * and ends a direction's session after repeated missing readings, sharing lastSampleTime and the
 * miss counters with SampleHandler.
 */
package lt.telnolor.telcoqsdk.datausage;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicInteger;

public class TrafficSampler {

    private static final String TAG = TrafficSampler.class.getSimpleName();
    final UsageTracker tracker;
    /**
     * Elapsed-realtime milliseconds of the previous sample, from which SampleHandler computes each
     * interval.
     */
    long lastSampleTime;
    int downloadMisses = 0;
    int uploadMisses = 0;
    private AtomicInteger refCount;
    private HandlerThread thread;
    private Handler handler;

    TrafficSampler(UsageTracker tracker) {
        this.tracker = tracker;
        this.refCount = new AtomicInteger();
        this.thread = new HandlerThread("ParseThread");
        thread.start();
        this.handler = new SampleHandler(this, thread.getLooper());
    }

    public static TrafficSampler getInstance() {
        return TrafficSamplerHolder.instance;
    }

    /**
     * Acts only when no session is open. With both readings present, the larger picks the
     * direction and a tie goes to download, so 3000 down and 1000 up start a DOWNLOAD session.
     */
    final void updateDirection(long download, long upload) {
        if (!tracker.isSampling()) {
            if (download != -1 && upload != -1) {
                if (download >= upload) {
                    tracker.startSession(TransferType.DOWNLOAD);
                } else {
                    tracker.startSession(TransferType.UPLOAD);
                }
            } else if (download != -1) {
                tracker.startSession(TransferType.DOWNLOAD);
            } else if (upload != -1) {
                tracker.startSession(TransferType.UPLOAD);
            }
        }
    }

    /**
     * Each ends only a session of its own direction. The miss counter resets only when such a
     * session was running to end.
     */
    final void endDownload() {
        if (tracker.isSampling() && tracker.transferType == TransferType.DOWNLOAD) {
            tracker.endSession(TransferType.DOWNLOAD);
            downloadMisses = 0;
        }
    }

    final void endUpload() {
        if (tracker.isSampling() && tracker.transferType == TransferType.UPLOAD) {
            tracker.endSession(TransferType.UPLOAD);
            uploadMisses = 0;
        }
    }

    public void acquire() {
        // Only the step from 0 to 1 starts the loop, and later acquires just add to the count.
        if (refCount.getAndIncrement() == 0) {
            handler.sendEmptyMessage(1);
            lastSampleTime = SystemClock.elapsedRealtime();
        }
    }

    public void release() {
        if (refCount.decrementAndGet() == 0) {
            handler.sendEmptyMessage(2);
        }
    }

    public boolean isActive() {
        return this.refCount.get() != 0;
    }
}

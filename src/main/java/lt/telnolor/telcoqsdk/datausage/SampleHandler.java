/*
 * Runs the sampling loop on the TrafficSampler's worker thread. Message 1 reads byte counts for
 * the tracked uid, or for this process's uid when none is set, feeds them to UsageTracker, and
 * reposts itself a second later. Message 2 takes a last sample, resets TrafficStatsReader, ends
 * any open session, and cancels the loop. The handler reads and writes the sampler's
 * lastSampleTime and miss counters directly.
 */
package lt.telnolor.telcoqsdk.datausage;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;

class SampleHandler extends Handler {

    final TrafficSampler sampler;

    public SampleHandler(TrafficSampler sampler, Looper looper) {
        super(looper);
        this.sampler = sampler;
    }

    private void sample() {
        int uid = sampler.tracker.getUid();
        long download = TrafficStatsReader.getInstance().readDownloadBytes(uid != -1 ? uid : Process
           .myUid());
        long upload = TrafficStatsReader.getInstance().readUploadBytes(uid != -1 ? uid : Process
           .myUid());

        synchronized (this) {
            long now = SystemClock.elapsedRealtime();
            // Only when at least one reading is present may a new session be chosen, and that
            // happens before the bytes are recorded.
            if (download != -1 || upload != -1) {

                sampler.updateDirection(download, upload);
            }

            if (download != -1) {
                sampler.tracker.recordTransfer(download, now - sampler.lastSampleTime, TransferType.DOWNLOAD);
            } else {
                // The counter rises by one per miss and is cleared only in endDownload, so
                // starting from 0 the fourth miss ends a running download session.
                if (sampler.downloadMisses > 2) {
                    sampler.endDownload();
                } else {
                    sampler.downloadMisses++;
                }
            }

            if (upload != -1) {
                sampler.tracker.recordTransfer(upload, now - sampler.lastSampleTime, TransferType.UPLOAD);
            } else {
                if (sampler.uploadMisses > 2) {
                    sampler.endUpload();
                } else {
                    sampler.uploadMisses++;
                }
            }

            sampler.lastSampleTime = now;
        }

    }

    private void finish() {
        sample();
        TrafficStatsReader.reset();
        sampler.endDownload();
        sampler.endUpload();
    }

    // 1 samples once a second until 2 stops sampling
    @Override public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                sample();
                sendEmptyMessageDelayed(1, 1000);
                break;
            case 2:
                finish();
                removeMessages(1);
                break;
            default:
                throw new IllegalArgumentException("Unknown what=" + msg.what);
        }
    }
}

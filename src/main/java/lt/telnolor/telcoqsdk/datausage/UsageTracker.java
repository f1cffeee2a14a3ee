/*
 * Turns byte counts over elapsed milliseconds into speeds and groups them into download or upload
 * sessions. Each accepted sample feeds the running averages behind getDownloadSpeed, and while a
 * session of the same direction is open it also feeds that direction's session statistics. A
 * session ends after minSamples counted samples, a zero interval, or a speed under 50. On each
 * end, the average is checked for being settled and, if the rate limiter allows, sent to every
 * listener.
 */
package lt.telnolor.telcoqsdk.datausage;

import java.util.ArrayList;

public class UsageTracker {
    public static final String TAG = UsageTracker.class.getSimpleName();

    /**
     * Read without the lock through isSampling. It is true from startSession until endSession.
     */
    private volatile boolean sampling;
    private boolean sessionStarted;
    private MovingAverage downloadSpeed = new MovingAverage(MovingAverage.SMOOTHING_FACTOR);
    private MovingAverage uploadSpeed = new MovingAverage(MovingAverage.SMOOTHING_FACTOR);
    private ArrayList<UsageListener> listeners = new ArrayList<>();
    private MovingAverage downloadStats = new MovingAverage(MovingAverage.SMOOTHING_FACTOR);
    private MovingAverage uploadStats = new MovingAverage(MovingAverage.SMOOTHING_FACTOR);
    /**
     * Direction of the open session, read by TrafficSampler so that it ends only a session of its
     * own direction.
     */
    volatile TransferType transferType;
    private RateLimiter limiter = new RateLimiter();
    private int minSamples = 16;
    private boolean smoothingEnabled = true;
    private boolean useSmoothed = true;
    private int currentUid = -1;

    UsageTracker() {

    }

    // Minimum number of samples a session needs before its result is reported
    private int minSamplesFor(double speed) {
        // Speeds below 1000 need 8 samples and speeds of 1000 or more need none. The value 4
        // remains only for a NaN speed, where every comparison fails.
        int result = 4;
        if (speed < 100.0) {
            result = 8;
        } else if (speed >= 100.0 && speed < 500.0) {
            result = 8;
        } else if (speed >= 500.0 && speed < 1000.0) {
            result = 8;
        }else if (speed >= 1000.0 && speed < 2500.0) {
            result = 0;
        }else if (speed >= 2500.0 && speed < 10000.0) {
            result = 0;
        }else if (speed >= 10000.0) {
            result = 0;
        }
        return result;
    }

    public static UsageTracker getInstance() {
        return UsageTrackerHolder.instance;
    }

    private void notifySession(SessionType type) {
        // The RateLimiter, set through setPeriod, decides whether anything is sent at all, and a
        // refused call drops this session's result.
        if (limiter.tryAcquire()) {
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                switch (type) {
                    case DOWNLOAD_SESSION:
                        listeners.get(i).onDownloadSpeed(downloadStats.getAverage());
                        break;
                    case UPLOAD_SESSION:
                        listeners.get(i).onUploadSpeed(uploadStats.getAverage());
                        break;
                }

            }
        }
    }

    private boolean isSettled(MovingAverage stats, double speed) {
        // A fast session also needs more than 5,000,000 bytes. An average of 3000 over 4 MB is not
        // settled, while an average of 800 with 8 counted samples is.
        boolean highSpeed = speed > 1000.0 && stats.getTotalBytes() > 5000000L;
        boolean lowSpeed = speed <= 1000.0;
        return stats.getCount() >= minSamplesFor(speed) && (highSpeed || lowSpeed);
    }

    private MovingAverage statsFor(TransferType type) {
        return type == TransferType.DOWNLOAD ? downloadStats : uploadStats;
    }

    public void setUid(int uid) {
        this.currentUid = uid;
    }

    public synchronized void recordTransfer(long bytes, long time, TransferType type) {
        if (type == null) {
            throw new IllegalStateException("transfer type can not be null");
        }
        // time is the gap in elapsed milliseconds since the previous sample. A zero gap gives no
        // speed and ends a matching open session.
        if (time == 0) {
            if (sampling && type == transferType) {
                endSession(type);
            }
            return;
        }
        // Bytes per millisecond times 8 gives kilobits per second. 12500 bytes over 1000 ms gives
        // 100.0, while 5000 bytes over 1000 ms gives 40.0, which is under 50 and ends a matching
        // session.
        double speed = bytes * 1.0 / time * 8.0;
        if (speed < 50) {
            if (sampling && type == transferType) {
                endSession(type);
            }
            return;
        }

        if (type == TransferType.DOWNLOAD) {
            downloadSpeed.addSample(speed);
        } else {
            uploadSpeed.addSample(speed);
        }

        if (sampling) {
            if (type == transferType) {
                // With smoothing off, the first accepted sample of a session only sets
                // sessionStarted and is not counted, so an automatic end comes on the seventeenth
                // sample.
                if (!smoothingEnabled) {
                    if (sessionStarted) {
                        statsFor(type).addSampleWithBytes(speed, bytes);
                    }

                } else {
                    statsFor(type).addSampleWithBytes(speed, bytes);
                }
                if (!sessionStarted) sessionStarted = true;

                if (statsFor(type).getCount() >= minSamples) {
                    endSession(type);
                }
            }
        }
    }

    public synchronized void addListener(UsageListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void setPeriod(ReportInterval period) {
        limiter.setInterval(period);
    }

    /**
     * Clears only this direction's session statistics and keeps the running averages behind
     * getDownloadSpeed.
     */
    public synchronized void startSession(TransferType type) {
        switch (type) {
            case DOWNLOAD:
                downloadStats.reset();
                sampling = true;
                transferType = TransferType.DOWNLOAD;
                break;
            case UPLOAD:
                uploadStats.reset();
                sampling = true;
                transferType = TransferType.UPLOAD;
                break;
        }
    }

    public void setSmoothingEnabled(boolean smoothingEnabled) {
        this.smoothingEnabled = smoothingEnabled;
    }

    public synchronized double getDownloadSpeed() {
        return downloadSpeed == null ? -1.0 : downloadSpeed.getAverage();
    }

    public synchronized void removeListener(UsageListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public synchronized void endSession(TransferType type) {
        switch (type) {
            case DOWNLOAD:
                sampling = false;
                sessionStarted = false;
                // With useSmoothed off, the last sample is reverted first, so a session ended at
                // 16 samples is judged and reported on 15. The revert changes downloadStats
                // itself.
                double avgDlSpeed = useSmoothed ? downloadStats.getAverage() : downloadStats.revert().getAverage();
                if (isSettled(downloadStats, avgDlSpeed)) {
                    notifySession(SessionType.DOWNLOAD_SESSION);
                }
                break;
            case UPLOAD:
                sampling = false;
                sessionStarted = false;
                double avgUpSpeed = useSmoothed ? uploadStats.getAverage() : uploadStats.revert().getAverage();
                if (isSettled(uploadStats, avgUpSpeed)) {
                    notifySession(SessionType.UPLOAD_SESSION);
                }
                break;
        }
    }

    public void setUseSmoothed(boolean useSmoothed) {
        this.useSmoothed = useSmoothed;
    }

    public boolean isSampling() {
        return sampling;
    }

    public int getUid() {
        return currentUid;
    }
}

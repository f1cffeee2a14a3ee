package lt.telnolor.telcoqsdk.datausage;

import android.os.SystemClock;

/**
 * Lets at most one report through per interval, timed on SystemClock.elapsedRealtime like the
 * sampler. The first call always passes.
 */
class RateLimiter {
    private long interval = ReportInterval.ONE_MINUTE.millis;
    private long nextAllowed;

    public synchronized boolean tryAcquire() {
        long now = SystemClock.elapsedRealtime();
        if (now < nextAllowed) {
            return false;
        }
        nextAllowed = now + interval;
        return true;
    }

    public synchronized void setInterval(ReportInterval interval) {
        this.interval = interval.millis;
    }
}

package lt.telnolor.telcoqsdk.datausage;

/**
 * How often the RateLimiter lets a session's result through to the listeners.
 */
public enum ReportInterval {
    ONE_MINUTE(60000L);

    final long millis;

    ReportInterval(long millis) {
        this.millis = millis;
    }
}

/*
 * Holds the process-wide UsageTracker, created when this class is first used.
 */
package lt.telnolor.telcoqsdk.datausage;

class UsageTrackerHolder {
    public static final UsageTracker instance = new UsageTracker();
}

/*
 * Holds the process-wide TrafficSampler, created when this class is first used.
 */
package lt.telnolor.telcoqsdk.datausage;

class TrafficSamplerHolder {
    public static final TrafficSampler instance = new TrafficSampler(UsageTracker.getInstance());
}

/*
 * Receives settled per-session download and upload speeds, in kilobits per second.
 */
package lt.telnolor.telcoqsdk.datausage;

public interface UsageListener {
    void onDownloadSpeed(double downloadSpeed);
    void onUploadSpeed(double uploadSpeed);
}

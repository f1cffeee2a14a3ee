/*
 * Speed-test callbacks; progress reports averaged kilobits per second and elapsed whole seconds.
 */
package lt.telnolor.telcoqsdk;

import lt.telnolor.telcoqsdk.entity.ScanEntity;

public interface SpeedTestListener {

    void onTestResult(ScanEntity result);

    void onTestFinished();

    void onDownloadProgress(double speed, int progress);

    void onUploadProgress(double speed, int progress);
}

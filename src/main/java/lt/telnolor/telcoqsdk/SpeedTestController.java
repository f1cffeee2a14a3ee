/*
 * Holds the state one speed test shares: URLs, HTTP client, listener, result object, running flag
 * and current task. start runs DownloadTask, whose completion calls startUpload, and UploadTask
 * then launches a PingTask; each step is stored in task so cancelTest reaches whichever is active.
 * Both URLs must be set before start.
 */
package lt.telnolor.telcoqsdk;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;

import lt.telnolor.telcoqsdk.entity.ScanEntity;

public final class SpeedTestController {
    ScanEntity scanEntity;
    String downloadUrl;
    String uploadUrl;
    OkHttpClient httpClient;
    SpeedTestListener listener;
    boolean running;
    private Context context;
    /**
     * Cleared by the download and upload cancel handlers, which also reset running.
     */
    AsyncTask task;

    public SpeedTestController(Context applicationContext) {
        scanEntity = new ScanEntity();
        running = false;
        context = applicationContext;
        httpClient = new OkHttpClient();
    }

    private void startDownload() {
        task = new DownloadTask(this).execute();
    }

    final void startUpload() {
        task = new UploadTask(this).execute();
    }

     public SpeedTestController setListener(SpeedTestListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        Log.d("SpeedTestController", "startSpeedTest");
        running = true;
        startDownload();
    }

    public void setDownloadSpeed(double downloadSpeed) {
        // Replaces the result object, so set the download speed before the upload speed or the
        // upload value is lost.
        scanEntity = new ScanEntity();
        scanEntity.setDownloadSpeed((int) downloadSpeed);
    }

    public void setUploadUrl(String uploadUrl){
        this.uploadUrl = uploadUrl;
    }

    public void startPing() {
        task = new PingTask(this).execute("8.8.8.8");
    }

    public void setUploadSpeed(double uploadSpeed) {
        scanEntity.setUploadSpeed((int) uploadSpeed);
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public boolean isTestRunning() {
        Log.d("SpeedTestController", "isTestRunning()=" + running);
        return running;
    }

    public void cancelTest() {
        if (this.task != null) {
            this.task.cancel(true);
        }
    }

}

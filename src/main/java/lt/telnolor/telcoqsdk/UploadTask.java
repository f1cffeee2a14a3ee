/*
 * Second step of a SpeedTestController run: POSTs the streaming UploadRequestBody to the upload
 * URL for 8 seconds and averages its readings as DownloadTask does. When it finishes, the average
 * goes into the controller's ScanEntity and a PingTask starts with the download URL's host.
 * Cancellation instead reports the test finished and marks the controller idle.
 */
package lt.telnolor.telcoqsdk;

import android.os.AsyncTask;
import android.util.Log;

import com.squareup.okhttp.Request;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

class UploadTask extends AsyncTask<Void, Long, Void>{

    private long speedSum = 0;
    private int sampleCount = 0;
    int elapsedSeconds = 0;
    final SpeedTestController controller;

    UploadTask(SpeedTestController controller){
        this.controller = controller;
    }


    @Override
    protected Void doInBackground(Void... params) {
        try {

            UploadRequestBody requestBody = new UploadRequestBody("application/x-www-form-urlencoded",
                    new TransferCallback() {
                        @Override
                        public int getDurationSeconds() {
                            return 8;
                        }

                        @Override
                        public void onSpeed(long bitsPerSecond) {
                            // Called on the worker thread inside UploadRequestBody.writeTo;
                            // publishProgress hands the value to onProgressUpdate on the UI
                            // thread.
                            publishProgress(new Long(bitsPerSecond));
                        }

                        @Override
                        public void onElapsedMillis(long elapsedMillis) {
                            // The cast applies to elapsedMillis before dividing, so 7999 ms
                            // reports 7.
                            elapsedSeconds = (int) elapsedMillis / 1000;
                        }
                    });

            Request request = new Request.Builder()
                    .url(controller.uploadUrl)
                    .post(requestBody)
                    .build();

            // The response is only closed, not read. The speed comes from the body's own write loop.
            controller.httpClient.newCall(request).execute().body().close();

        } catch (IOException e) {
            // An I/O error is only logged, so onPostExecute still runs with the samples gathered
            // so far and the ping step still starts.
            Log.d("SpeedTest", "IOException");
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        Log.d("Http SpeedTest", "onPostExecute Upload");
        super.onPostExecute(aVoid);

        // Zero samples give 0/0, NaN, which Math.round turns into 0.
        controller.scanEntity.setUploadSpeed((int) Math.round((double) speedSum /
                sampleCount));

        URL url = null;
        try {
            url = new URL(controller.downloadUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        String downHost = null;
        // A malformed or null download URL leaves downHost null, and PingTask is started with
        // null.
        if (url != null) {
            downHost = url.getHost();
        }
        controller.task = new PingTask(controller).execute(downHost);
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        super.onProgressUpdate(values);
        if (values[0] != null) {
            // Samples 4096000 and 2048000 bits per second add 4000 and 2000 kilobits, averaging
            // 3000.
            speedSum = (int) (values[0] / 1024) + speedSum;
            ++sampleCount;
            int averageSpeed = (int) Math.round(((double) speedSum / sampleCount));
            if (controller.listener != null) {
                controller.listener.onUploadProgress(averageSpeed, elapsedSeconds);
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        controller.listener.onTestFinished();
        controller.running = false;
        controller.task = null;
    }

}

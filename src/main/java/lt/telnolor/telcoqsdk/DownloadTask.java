/*
 * Measures download speed as the first step of a SpeedTestController run. It fetches the download
 * URL for up to 8 seconds through HttpSpeedReader, whose bits-per-second readings are published to
 * the UI thread, converted to kilobits and folded into a running average for the listener. On
 * completion the average is stored and the upload step starts; a null response or an I/O error
 * cancels, stopping the chain and marking the controller idle.
 */
package lt.telnolor.telcoqsdk;

import android.os.AsyncTask;
import android.util.Log;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import lt.telnolor.telcoqsdk.datausage.UsageTracker;
import lt.telnolor.telcoqsdk.entity.ScanEntity;

class DownloadTask extends AsyncTask<Void, Long, Void>{

    private long speedSum;
    private int sampleCount;
    int elapsedSeconds;
    final SpeedTestController controller;


    DownloadTask(SpeedTestController controller){
        this.controller = controller;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.speedSum = 0;
        this.sampleCount = 0;
        elapsedSeconds = 0;
        // Each run starts a new result object, so values from an earlier test are not carried
        // over.
        controller.scanEntity = new ScanEntity();
    }

    @Override
    protected Void doInBackground(Void... params) {
        UsageTracker.getInstance().getDownloadSpeed();
        Request request = new Request.Builder()
                .url(controller.downloadUrl)
                .get()
                .build();

        try {
            Response response = controller.httpClient.newCall(request).execute();
            if (response == null) {
                // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so the
                // upload never starts.
                cancel(true);
            } else if (response.code() == 200) {
                    HttpSpeedReader reader = new HttpSpeedReader(response, new TransferCallback() {
                        @Override
                        public int getDurationSeconds() {
                            return 8;
                        }

                        @Override
                        public void onSpeed(long bitsPerSecond) {
                            publishProgress(new Long(bitsPerSecond));
                        }

                        @Override
                        public void onElapsedMillis(long elapsedMillis) {
                            // The cast applies to elapsedMillis before the division; 2500 ms gives
                            // 2.
                            elapsedSeconds = (int) elapsedMillis / 1000;
                        }
                    });
                    reader.readResponse();
                } else {
                    // A non-200 status publishes no samples but still reaches onPostExecute, so
                    // the upload runs with a download speed of 0.
                    response.body().close();
                }
            } catch (
            IOException e)

            {
                cancel(true);
            }

            return null;
        }

        @Override
        protected void onCancelled (Void aVoid){
            super.onCancelled(aVoid);
            controller.listener.onTestFinished();
            controller.running = false;
            controller.task = null;
        }

        @Override
        protected void onProgressUpdate (Long...values){
            if (values[0] != null) {
                // Dividing by 1024 turns bits per second into kilobits per second; samples 2048000
                // and 1024000 add 2000 and 1000, an average of 1500.
                speedSum = (int) (values[0] / 1024) + speedSum;
                ++sampleCount;

                int averageSpeed = (int) Math.round(((double) speedSum / sampleCount));
                if (controller.listener != null) {
                    controller.listener.onDownloadProgress(averageSpeed, elapsedSeconds);
                }
            }
        }

        @Override
        protected void onPostExecute (Void aVoid){
            Log.d("Http SpeedTest", "onPostExecute Download");
            super.onPostExecute(aVoid);

            // With no samples this is 0/0, NaN, which Math.round turns into 0.
            controller.scanEntity.setDownloadSpeed((int) Math.round((double) speedSum /
                    sampleCount));

            controller.startUpload();
        }

    }

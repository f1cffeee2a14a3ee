/*
 * Reads an HTTP response body in 1 KB chunks and turns the arrival rate into speed readings for a
 * TransferCallback. Bytes are counted per interval; once at least 100 ms have passed, the
 * interval's bits per second and the total elapsed time are reported and the interval restarts.
 * Reading stops at end of stream or once the callback's duration is exceeded, and the stream is
 * closed either way.
 */
package lt.telnolor.telcoqsdk;

import android.util.Log;

import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;

final class HttpSpeedReader {

    private final Response response;
    private final TransferCallback listener;

    public HttpSpeedReader(Response response, TransferCallback listener) {
        this.response = response;
        this.listener = listener;
    }

    public void readResponse() throws IOException {
        InputStream is = response.body().byteStream();
        byte[] buffer = new byte[1024];
        int bytesInInterval = 0;
        long timeDelta = 0;
        long startTotal = System.currentTimeMillis();
        long startTime = startTotal;
        long totalSpeedBytes = 0;
        int byteCount = 0;
        int duration = listener.getDurationSeconds() * 1000;
        try {
            while ((byteCount = is.read(buffer)) > 0) {
                bytesInInterval += byteCount;
                // calculate speed
                long downloadTime = System.currentTimeMillis();
                timeDelta += downloadTime - startTime;
                long curTime = downloadTime - startTotal;

                if (timeDelta >= 100 && bytesInInterval > 0) {
                    double time = Double.valueOf(timeDelta) / 1000;
                    double downloadBits = (double) bytesInInterval * 8;
                    // For example 12800 bytes over 100 ms is 102400 bits / 0.1 s = 1024000 bits
                    // per second.
                    double speed = downloadBits / time;
                    Log.d("HttpDownloadFileBuilder", String.format("time: %f, downloaded bytes: %d, speed: %f", time, bytesInInterval, speed));
                    listener.onSpeed(Math.round(speed));
                    listener.onElapsedMillis(curTime);
                    totalSpeedBytes += bytesInInterval;
                    timeDelta = 0;
                    bytesInInterval = 0;
                }

                // With the 8 s duration DownloadTask uses, the first read finishing after 8000 ms
                // ends the loop; bytes of an unfinished interval are neither reported nor added to
                // the total.
                long elapsed = curTime - duration;
                if (elapsed > 0) {
                    Log.d("HttpDownloadFileBuilder", "return");
                    break;
                }
                startTime = downloadTime;

            }

            Log.d("SpeedTest", "Total Downloaded:" + totalSpeedBytes);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

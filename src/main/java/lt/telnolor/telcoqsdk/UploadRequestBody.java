/*
 * Request body that measures upload speed while being written: it streams random 1 KB blocks,
 * flushing after each so the time per block reflects sending, and reports bits per second to a
 * TransferCallback at intervals of at least 100 ms. Writing stops once the callback's duration has
 * passed, and the sink is closed even if a write throws.
 */
package lt.telnolor.telcoqsdk;

import android.util.Log;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.util.Random;

import okio.BufferedSink;

final class UploadRequestBody extends RequestBody {

    private final TransferCallback callback;
    private final String contentType;

    public UploadRequestBody(String contentType, TransferCallback callback) {
        this.contentType = contentType;
        this.callback = callback;
    }

    @Override
    public long contentLength() {
        // The write loop ends on time, so the length is unknown and the body is sent chunked.
        return -1;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(contentType);
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        try {
            boolean done = false;
            int bytesInInterval = 0;
            int duration = callback.getDurationSeconds() * 1000;
            Random random = new Random();
            byte[] buffer = new byte[1024];
            long totalSpeedBytes = 0;
            long timeDelta = 0;
            long curTime = 0;

            random.nextBytes(buffer);
            long startTotal = System.currentTimeMillis();
            long startTime = startTotal;

            while (!done) {
                // Each pass writes exactly 1024 bytes; e.g. 100 blocks in 125 ms is 819200 bits /
                // 0.125 s = 6553600 bits per second.
                sink.write(buffer, 0, 1024);
                sink.flush();
                random.nextBytes(buffer);
                // calculate speed
                long uploadTime = System.currentTimeMillis();
                timeDelta += uploadTime - startTime;
                bytesInInterval += 1024;
                if (timeDelta >= 100 && bytesInInterval > 0) {
                    double time = Double.valueOf(timeDelta) / 1000;
                    double uploadBits = (double) bytesInInterval * 8;
                    double speed = uploadBits / time;
                    Log.d("writeTo", String.format("time: %f, uploaded bytes: %d, speed: %f", time, bytesInInterval, speed));
                    callback.onSpeed(Math.round(speed));
                    // curTime is only updated below, so the reported time is as of the previous
                    // pass, and 0 at a first-pass report.
                    callback.onElapsedMillis(curTime);
                    timeDelta = 0;
                    totalSpeedBytes += bytesInInterval;
                    bytesInInterval = 0;
                }

                // With an 8 s duration the loop ends on the first pass where more than 8000 ms
                // have passed since the start.
                curTime = uploadTime - startTotal;
                startTime = uploadTime;

                // a non-positive duration keeps uploading until the write fails
                done = duration > 0 && curTime - duration > 0;
            }

            Log.d("SpeedTest", "Total Uploaded:" + totalSpeedBytes);
        } finally {
            sink.close();
        }
    }

}

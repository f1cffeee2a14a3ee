/*
 * Runs the system ping against the host passed as the first argument, collects all its output, and
 * parses the average round-trip time from the last line. On the main thread it stores any parsed
 * value in the scan and reports the whole scanEntity to the listener. It then marks the controller
 * idle, even when no value was parsed. IO and index errors are caught and give null.
 */
package lt.telnolor.telcoqsdk;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Last stage: runs the system ping three times and reports the average round-trip time.
 */
class PingTask extends AsyncTask<String, Void, Float> {

    final SpeedTestController controller;

    PingTask(SpeedTestController controller) {
        this.controller = controller;
    }

        @Override
        protected Float doInBackground (String ... strings){
            // A null or empty argument array, or a null host such as UploadTask passes for a
            // malformed download URL, goes straight to returning null.
            if (strings != null && strings.length > 0) {
                String pingUrl = strings[0];
                if (pingUrl != null) {
                    Runtime runtime = Runtime.getRuntime();
                    try {
                        // -c 3 makes ping exit after three probes, so readLine reaches end of
                        // stream.
                        Process process = runtime.exec("/system/bin/ping -c 3 " + pingUrl);
                        // Only standard output is read, so a failed ping can leave pingList empty.
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                        List<String> pingList = new ArrayList<String>();
                        String result;
                        // Blocks until ping closes its output, after its three probes.
                        while ((result = bufferedReader.readLine()) != null) {
                            pingList.add(result);
                        }
                        process.destroy();
                        if (pingList.size() > 0) {
                            // The last output line holds min/avg/max/mdev after '='. For "
                            // 10.1/12.3/15.0/2.1 ms", index 1 after splitting on '/' is "12.3".
                            String rttSummary = pingList.get(pingList.size() - 1);
                            if (rttSummary != null) {
                                Log.d("rtt", rttSummary);
                                // A last line without '=' or with fewer than two '/' parts throws
                                // ArrayIndexOutOfBoundsException, which is caught below and gives
                                // null.
                                String rttAverage = rttSummary.split("=")[1].split("/")[1];
                                Log.d("rtt average", rttAverage);
                                return Float.valueOf(rttAverage);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Float rtt) {
            // A null rtt leaves the ping field out, and the result is still reported.
            if (rtt != null) {
                // String.valueOf(12.3f) stores "12.3".
                controller.scanEntity.setPing(String.valueOf(rtt));
            }

            if (controller.listener != null) {
                controller.listener.onTestResult(controller.scanEntity);
            }
            // Clearing these flags ends the run that DownloadTask started.
            controller.running = false;
            controller.task = null;
        }

    }

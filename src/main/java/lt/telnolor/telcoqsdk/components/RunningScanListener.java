/*
 * A ScanListener that also says whether scanning is running, which gates speed forwarding.
 */
package lt.telnolor.telcoqsdk.components;

public interface RunningScanListener extends ScanListener {
  boolean isRunning();
}

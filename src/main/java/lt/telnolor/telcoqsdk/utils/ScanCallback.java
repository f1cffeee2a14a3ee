/*
 * Receives the ScanEntity each time SignalCollector notifies.
 */
package lt.telnolor.telcoqsdk.utils;

import lt.telnolor.telcoqsdk.entity.ScanEntity;

public interface ScanCallback {

  public void onScanEntity(ScanEntity scanEntity);
}

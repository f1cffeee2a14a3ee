/*
 * Receives scan results tagged by DataSource, and failures without detail.
 */
package lt.telnolor.telcoqsdk.components;

import lt.telnolor.telcoqsdk.entity.ScanEntity;

public interface ScanListener{
  void onScanResult(ScanEntity entity, DataSource dataSource);

  void onError();
}

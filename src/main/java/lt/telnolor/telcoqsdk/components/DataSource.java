/*
 * Tags which producer a ScanEntity handed to ScanListener came from.
 */
package lt.telnolor.telcoqsdk.components;

public enum DataSource {
  SCAN, LOCATION, SIGNAL
}

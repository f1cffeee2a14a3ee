/*
 * Network reachability classes returned by getNetworkStatus, each with a fixed numeric code from 0
 * to 5.
 */
package lt.telnolor.telcoqsdk.utils;

/**
 * Network state
 */

public enum ReachabilityStatus {
  NotReachable(0),
  ReachableViaWiFiNetwork(1),
  ReachableViaOtherConnection(2),
  ReachableViaMobile2G(3),
  ReachableViaMobile3G(4),
  ReachableViaMobile4G(5);

  int code;

  ReachabilityStatus(int code) {
    this.code = code;
  }
}

/*
 * Connection states a location service can be in.
 */
package lt.telnolor.telcoqsdk.location;

public enum LocationServiceState {
  LOCATION_SERVICE_CONNECTED,
  LOCATION_SERVICE_CONNECTING,
  LOCATION_SERVICE_DISCONNECTED,

}

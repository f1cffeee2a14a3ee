/*
 * Maps the device's current network to a connection timeout in milliseconds. ConnectionType ties
 * four speed classes to fixed times, and getConnectionTimeout asks the platform
 * ConnectivityManager for the active network, picks a class from its type and, for mobile data,
 * its subtype, then returns that class's time. Faster networks get shorter timeouts, from 45000 ms
 * for SLOW down to 15000 ms for EXTREME.
 */
package connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Constants for connectivity to server
 */
public class Constants {

    /**
     * Types for retrieving timeout quality based on network
     * Based on network time delay ranges
     */
    public enum ConnectionType {
        /**
         * Times are in milliseconds and run from the longest timeout to the shortest, so a faster
         * link gets less time before the connection gives up.
         */
        SLOW(45000), MEDIUM(30000), FAST(20000), EXTREME(15000);

        private int time;

        ConnectionType(int time) {
            this.time = time;
        }

        public int getTime() {
            return time;
        }
    }

    /**
     * Returns connection time out for all connections to server
     * If there is no connectivity to server it returns -1
     *
     * @param context base application context
     * @return connection timeout time in ms
     */
    public static int getConnectionTimeout(Context context) {
        // Stays -1 when there is no active network or it is not connected, and callers must read
        // that as no connectivity rather than as a timeout.
        int timeout = -1;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The platform returns null here when no default network is active, which is why the next
        // line checks for null before asking whether it is connected.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isConnected()) {
            // Wi-Fi always gets FAST, which is 20000 ms.
            if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                timeout = ConnectionType.FAST.getTime();
            } else if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                // Subtypes are grouped by speed: for example LTE gives EXTREME, 15000 ms, while
                // CDMA gives SLOW, 45000 ms. Several subtypes share one class, so each case only
                // sets the value and breaks.
                switch (ni.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        timeout = ConnectionType.MEDIUM.getTime();
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        timeout = ConnectionType.MEDIUM.getTime();
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        timeout = ConnectionType.FAST.getTime();
                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        timeout = ConnectionType.SLOW.getTime();
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        timeout = ConnectionType.FAST.getTime();
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        timeout = ConnectionType.FAST.getTime();
                        break;
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        timeout = ConnectionType.MEDIUM.getTime();
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        timeout = ConnectionType.EXTREME.getTime();
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        timeout = ConnectionType.EXTREME.getTime();
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        timeout = ConnectionType.FAST.getTime();
                        break;
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        timeout = ConnectionType.SLOW.getTime();
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        timeout = ConnectionType.EXTREME.getTime();
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        timeout = ConnectionType.EXTREME.getTime();
                        break;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        timeout = ConnectionType.EXTREME.getTime();
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        timeout = ConnectionType.EXTREME.getTime();
                        break;
                    // Any mobile subtype not listed above falls back to FAST, 20000 ms.
                    default:
                        timeout = ConnectionType.FAST.getTime();
                        break;
                }
            } else {
                // Connected networks that are neither Wi-Fi nor mobile get MEDIUM, 30000 ms.
                timeout = ConnectionType.MEDIUM.getTime();
            }
        }
        return timeout;
    }
}

/*
 * Reads connectivity, telephony and Wi-Fi state from system services fetched once in the
 * constructor. It turns them into the values the scan code stores: a ReachabilityStatus, an IPv4
 * address, operator and subscriber identifiers, and cell info lists. It also owns one
 * CellStateListener; startCellListening registers it with the telephony manager for cell location
 * and signal strength events, and stopCellListening unregisters it. getInstance keeps the first
 * helper built, and two static helpers convert a GSM signal value to dBm and an LTE cell id to its
 * leading 20 bits.
 */
package lt.telnolor.telcoqsdk.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.Enumeration;
import java.util.List;

/**
 * Network information collector.
 */
public final class NetworkInfoHelper {

  public static final String TAG = NetworkInfoHelper.class.getSimpleName();
  /**
   * Set only by getInstance; a helper built directly with new is not stored here.
   */
  private static NetworkInfoHelper instance;


  private WifiManager wifiManager;
  private Context context;
  private TelephonyManager telephonyManager;
  private ConnectivityManager connectivityManager;
  /**
   * Created once per helper, so start and stop always register and unregister the same object, and
   * the listener SignalCollector sets on it survives a stop and restart.
   */
  private CellStateListener cellListener;


  /**
   * Pads the binary form to 28 digits, keeping the low 28 bits, and returns the leading 20, i.e.
   * (cellId >>> 8) & 0xFFFFF. Example: 1283 = 0b101_00000011 gives 5; -1 and Integer.MAX_VALUE both
   * give 1048575.
   */
  public static int truncateTo20Bits(int cellId) {
    String ciString = Integer.toBinaryString(cellId);

    String zeroes = "0000000000000000000000000000";
    String padded = zeroes + ciString;
    // Dropping ciString.length() leading characters keeps the last 28. For 1283 (11 digits), 28
    // zeroes plus 11 digits gives 39 characters, and substring(11) leaves 28. For a negative id
    // (32 digits), the top 4 bits are cut off.
    ciString = padded.substring(ciString.length());

    String leading20 = ciString.substring(0, 20); // this goes from index 0 to 19, i.e. 1st 20 elements
    // The result fits in an int: at most 20 one-bits, which is 1048575.
    return Integer.parseInt(leading20, 2); // binary conversion
  }


  public NetworkInfoHelper(Context context) {
    this.context
        = context;
    this.connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    this.telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
    this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);

    this.cellListener = new CellStateListener(this.context);
  }

  public static NetworkInfoHelper getInstance(Context context) {
    // Returns the first helper even if a different context is passed later.
    return (instance == null) ? instance = new NetworkInfoHelper(context) : instance;
  }


  /**
   * Maps a GSM signal value (0 to 31, with 99 meaning unknown) to dBm as -113 + 2 * signal; for
   * example, 10 gives -93. Both 99 and -1 return -1, which callers treat as no reading.
   */
  public static int gsmSignalToDbm(int signal) {
    if (signal == 99) {
      signal = -1;
    }
    return (signal != -1) ? -113 + 2 * signal : -1;

  }


  /**
   * Returns the first non-loopback IPv4 address across all interfaces, in enumeration order,
   * whatever interface it belongs to. Returns null if there is none or a SocketException occurs.
   */
  private String getMobileIpAddress() {
    try {
      for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
          en.hasMoreElements();) {
        NetworkInterface intf = en.nextElement();
        for (Enumeration<InetAddress> enumIpAddr
            = intf.getInetAddresses();
            enumIpAddr.hasMoreElements();) {
          InetAddress inetAddress = enumIpAddr.nextElement();
          if (!inetAddress.isLoopbackAddress()) {
            if (inetAddress instanceof Inet4Address) {
              return inetAddress.getHostAddress();
            }
          }
        }
      }
    } catch (SocketException ex) {

    }
    return null;
  }


  public boolean isConnected() {
    NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
    // Counts a network that is still connecting as connected.
    return (netInfo != null && netInfo.isConnectedOrConnecting());

  }

  /**
   * Classifies the active network. No connection or connecting network gives NotReachable; a
   * mobile network gives a generation from the telephony network type; Wi-Fi gives
   * ReachableViaWiFiNetwork; any other type gives ReachableViaOtherConnection.
   */
  public ReachabilityStatus getNetworkStatus() {

    ReachabilityStatus currentStatus;
    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

    if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {

      if (isMobileNetwork()) {
        // For example, NETWORK_TYPE_HSPAP gives ReachableViaMobile3G and NETWORK_TYPE_LTE gives
        // ReachableViaMobile4G.
        switch (telephonyManager.getNetworkType()) {
          case TelephonyManager.NETWORK_TYPE_EDGE:
          case TelephonyManager.NETWORK_TYPE_GPRS:
          case TelephonyManager.NETWORK_TYPE_CDMA:
          case TelephonyManager.NETWORK_TYPE_IDEN:
          case TelephonyManager.NETWORK_TYPE_1xRTT:

            currentStatus = ReachabilityStatus.ReachableViaMobile2G;
            break;

          case TelephonyManager.NETWORK_TYPE_UMTS:
          case TelephonyManager.NETWORK_TYPE_EVDO_0:
          case TelephonyManager.NETWORK_TYPE_EVDO_A:
          case TelephonyManager.NETWORK_TYPE_HSDPA:
          case TelephonyManager.NETWORK_TYPE_HSPA:
          case TelephonyManager.NETWORK_TYPE_HSUPA:
          case TelephonyManager.NETWORK_TYPE_EVDO_B:

          case TelephonyManager.NETWORK_TYPE_EHRPD:

          case TelephonyManager.NETWORK_TYPE_HSPAP:

            currentStatus = ReachabilityStatus.ReachableViaMobile3G;
            break;

          case TelephonyManager.NETWORK_TYPE_LTE:
            currentStatus = ReachabilityStatus.ReachableViaMobile4G;
            break;

          default:
            // Unlisted types, including unknown ones, are reported as 3G.
            currentStatus = ReachabilityStatus.ReachableViaMobile3G;
            break;
        }
      } else {
        if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
          currentStatus = ReachabilityStatus.ReachableViaWiFiNetwork;
        } else {
          currentStatus = ReachabilityStatus.ReachableViaOtherConnection;
        }
      }
    } else {
      currentStatus = ReachabilityStatus.NotReachable;
    }
    return currentStatus;

  }

  /**
   * Takes the address from WifiInfo only when the status is Wi-Fi, from getMobileIpAddress for any
   * mobile status, and otherwise returns null.
   */
  public String getIpAddress() {
    String ipAddressString = null;
    WifiInfo wifiInfo = (wifiManager != null) ? wifiManager.getConnectionInfo() : null;
    ReachabilityStatus status = getNetworkStatus();
    if (wifiInfo != null && status == ReachabilityStatus.ReachableViaWiFiNetwork) {
      int ipAddress = wifiInfo.getIpAddress();

      if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
        ipAddress = Integer.reverseBytes(ipAddress);
      }

      // toByteArray gives the minimal two's-complement bytes. An address of 0 becomes one byte,
      // which getByAddress rejects with UnknownHostException, so the result is null.
      byte[] ipByteArray = BigInteger.valueOf(ipAddress).toByteArray();
      try {
        ipAddressString = InetAddress.getByAddress(ipByteArray).getHostAddress();
      } catch (UnknownHostException ex) {
        Log.e("WIFIIP", "Unable to get host address.");
        ipAddressString = null;
      }
    } else if (status == ReachabilityStatus.ReachableViaMobile2G ||
        status == ReachabilityStatus.ReachableViaMobile3G ||
        status == ReachabilityStatus.ReachableViaMobile4G) {
      ipAddressString = getMobileIpAddress();

    }

    return ipAddressString;

  }

  /**
   * Any of the five mobile connection types counts as mobile; returns false when there is no
   * active network.
   */
  public boolean isMobileNetwork() {
    boolean result = false;
    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
    if (activeNetwork != null) {
      int type = activeNetwork.getType();

      if (type == ConnectivityManager.TYPE_MOBILE ||
          type == ConnectivityManager.TYPE_MOBILE_DUN ||
          type == ConnectivityManager.TYPE_MOBILE_HIPRI ||
          type == ConnectivityManager.TYPE_MOBILE_MMS ||
          type == ConnectivityManager.TYPE_MOBILE_SUPL) {
        result = true;
      }
    }
    return result;
  }

  public String getImsi() {
    String imsi = null;
    try {
      // Any exception here, such as a SecurityException when phone-state permission is missing, is
      // printed and null is returned.
      imsi = telephonyManager.getSubscriberId();
    } catch (Exception e) {
      e.printStackTrace();

    }
    return imsi;
  }

  public boolean isRoaming() {
    // Returns false when there is no active network.
    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
    if (activeNetwork != null) {
      return activeNetwork.isRoaming();
    }
    return false;
  }

  /**
   * A mobile network reports its subtype name, which SignalCollector compares with "LTE". Wi-Fi
   * gives "Wifi", and any other type, or no network, gives an empty string.
   */
  public String getNetworkTypeName() {
    String networkName = "";
    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
    if (activeNetwork != null) {
      int type = activeNetwork.getType();
      if (isMobileNetwork()) {
        networkName = activeNetwork.getSubtypeName();

      } else if (type == ConnectivityManager.TYPE_WIFI) {
        networkName = "Wifi";
      }

    }
    return networkName;

  }


  /**
   * getOperatorName operator of mobile device.
   *
   * @return String operator
   */
  public String getOperatorName() {
    return telephonyManager.getNetworkOperatorName();

  }

  /**
   * Operator code of the current network.
   *
   * @return String operator code, or null without a telephony manager
   */
  public String getOperatorCode() {
    return telephonyManager != null
        ? telephonyManager.getNetworkOperator() : null;
  }


  /**
   * ISO country code of the current registered operator.
   *
   * @return String country code, or null without a telephony manager
   */
  public String getCountryIso() {
    return telephonyManager != null
        ? telephonyManager.getNetworkCountryIso() : null;
  }

  /**
   * Device id of the mobile device.
   *
   * @return String device id, or null without a telephony manager
   */
  public String getDeviceId() {
    return telephonyManager != null
        ? telephonyManager.getDeviceId() : null;
  }


  /**
   * Starts listening for cell location and signal strength changes.
   *
   * @return the registered cell listener
   *
   * @see CellStateListener
   */
  public CellStateListener startCellListening() {
    try {
      // Registers for both cell location and signal strength events in one call. Exceptions are
      // printed, and the listener is still returned.
      this.telephonyManager.listen(cellListener,
          PhoneStateListener.LISTEN_CELL_LOCATION |
              PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return this.cellListener;
  }

  public void stopCellListening() {
    try {
      if (this.telephonyManager != null && this.cellListener != null) {
        // LISTEN_NONE removes the listener from all events; the listener object itself is kept for
        // a later start.
        this.telephonyManager.listen(this.cellListener,
            PhoneStateListener.LISTEN_NONE);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public CellStateListener getCellListener() {
    return this.cellListener;
  }

  @TargetApi(17)
  public List<CellInfo> getAllCellInfo() {
    // getAllCellInfo exists from API 17; below that null is returned, which the two lookups below
    // treat as no cells.
    return (Build.VERSION.SDK_INT >= 17) ? telephonyManager.getAllCellInfo() : null;
  }

  /**
   * Returns the first WCDMA entry in the list without checking whether it is the registered cell;
   * returns null if there is none.
   */
  public CellInfoWcdma getWcdmaCellInfo() {
    List<CellInfo> cells = getAllCellInfo();
    if (cells != null) {
      for (CellInfo cellInfo : cells) {
        if (cellInfo instanceof CellInfoWcdma) {
          return (CellInfoWcdma) cellInfo;
        }
      }
    }
    return null;
  }

  /**
   * Returns the first LTE entry in the list, or null when the list is null or has no LTE entry.
   */
  public CellInfoLte getLteCellInfo() {
    List<CellInfo> cells = getAllCellInfo();
    if (cells != null) {
      for (CellInfo cellInfo : cells) {
        if (cellInfo instanceof CellInfoLte) {
          return (CellInfoLte) cellInfo;
        }
      }
    }

    return null;
  }

  public WifiManager getWifiManager() {
    return this.wifiManager;
  }
}

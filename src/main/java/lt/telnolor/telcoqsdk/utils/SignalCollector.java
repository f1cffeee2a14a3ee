/*
 * Gathers cell, signal and Wi-Fi readings into one ScanEntity and hands it to a ScanCallback.
 * start makes this object the CellStateListener's target and registers a WifiScanReceiver for RSSI
 * changes. Every signal strength event, every RSSI broadcast, and any cell location event where
 * WCDMA ASU and eNB id are both non-zero store values and then notify. The same entity is
 * overwritten in place, so each notification carries the latest value from every source; because
 * scanEntity starts null, resetScanEntity must run before the first event. stop clears the ready
 * flags and unregisters both sources.
 */
package lt.telnolor.telcoqsdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.CellIdentityLte;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.gsm.GsmCellLocation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import lt.telnolor.telcoqsdk.entity.ScanEntity;

/**
 * Cell information collecting listener
 */
public final class SignalCollector implements CellSignalListener {

  private static final String TAG = SignalCollector.class.getSimpleName();
  /**
   * The ready flags are set when each source reports and cleared by stop.
   */
  private boolean cellReady;
  private boolean signalReady;
  boolean wifiReady;
  private NetworkInfoHelper telephony;

  /**
   * Package-private so WifiScanReceiver can fetch the Wi-Fi service through it.
   */
  final Context context;
  private ScanCallback listener;
  /**
   * Package-private and written directly by WifiScanReceiver; it stays null until resetScanEntity
   * runs.
   */
  ScanEntity scanEntity;

  /**
   * On API 18 and higher, reads the WCDMA signal strength from the cell info
   */
  private void collectWcdmaSignal() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      CellInfoWcdma cellinfowcdma = telephony.getWcdmaCellInfo();
      // Without a WCDMA entry, the previously stored WCDMA values stay in place.
      if (cellinfowcdma != null) {
        CellSignalStrengthWcdma cellSignalStrengthWcdma = cellinfowcdma.getCellSignalStrength();
        scanEntity.setWcdmaDbm(String.valueOf(cellSignalStrengthWcdma.getDbm()));
        scanEntity.setWcdmaAsu(cellSignalStrengthWcdma.getAsuLevel());
      }
    }
  }

  public SignalCollector(Context context) {
    this.context = context;
    // Uses the process-wide helper, so its CellStateListener is the one start attaches to.
    this.telephony = NetworkInfoHelper.getInstance(context);
  }

  /**
   * Built during field initialisation, before the constructor assigns context. The receiver reads
   * collector.context only in onReceive, after construction.
   */
  private BroadcastReceiver wifiReceiver = new WifiScanReceiver(this);

  private void registerWifiReceiver(Context context) {
    // Registered for RSSI_CHANGED_ACTION only, so WifiScanReceiver runs when the connected
    // network's signal level changes and reads whatever scan results are cached.
    context.registerReceiver(wifiReceiver,
        new IntentFilter(WifiManager.RSSI_CHANGED_ACTION));
  }

  /**
   * On API 17 and higher, reads the LTE cell identity from the cell info
   */
  private void collectLteCell() {

    if (Build.VERSION.SDK_INT >= 17) {
      CellInfoLte cellInfoLte = telephony.getLteCellInfo();
      if (cellInfoLte != null) {
        CellIdentityLte cellIdentityLte = cellInfoLte.getCellIdentity();
        // An unknown CI, reported as Integer.MAX_VALUE, is stored as eNB id 1048575 rather than
        // skipped.
        int cellId = cellIdentityLte.getCi();
        cellId = NetworkInfoHelper.truncateTo20Bits(cellId);
        scanEntity.setLteEnbId(cellId);
      }
    }

  }

  private void unregisterWifiReceiver(Context context) {
    try {
      // Exceptions are ignored, such as IllegalArgumentException when the receiver was never
      // registered, so stop can run without a prior start.
      context.unregisterReceiver(wifiReceiver);
    } catch (Exception e) {

    }
  }

  void notifyListener() {
    // Does nothing until setListener is called, but readings keep accumulating in scanEntity.
    if (listener != null) {
      listener.onScanEntity(scanEntity);
    }
  }

  public void resetScanEntity() {
    // Replaces the entity instead of clearing it, so a listener that kept the old object still
    // sees its values.
    this.scanEntity = new ScanEntity();
  }

  /**
   * Initialized class and start all listeners
   *
   * @param context
   */

  public void start(Context context) {
    // The CellSignalListener is attached after listening begins; any callback delivered before
    // setListener is dropped by CellStateListener.
    telephony.startCellListening();
    telephony.getCellListener().setListener(this);

    registerWifiReceiver(context);

  }

  /**
   * Cell id info
   */
  @Override
  public void onCellLocation(CellLocation location) {
    // Only GsmCellLocation is handled; other CellLocation types, such as CDMA, are ignored.
    if (location instanceof GsmCellLocation) {
      GsmCellLocation loc = (GsmCellLocation) location;

      // A value of -1 means unknown; such fields keep their previous value.
      if (loc.getCid() != -1) {
        scanEntity.setCellId(loc.getCid());

        // on LTE the cell id is also truncated to its first 20 bits
        if (telephony.getNetworkTypeName().equalsIgnoreCase("LTE")) {

          int cellId = loc.getCid();
          cellId = NetworkInfoHelper.truncateTo20Bits(cellId);
          scanEntity.setLteEnbId(cellId);
        }


      }

      if (loc.getLac() != -1) {
        scanEntity.setLac(loc.getLac());
      }
      if (loc.getPsc() != -1) {
        scanEntity.setPsc(loc.getPsc());
      }

      // Notifies only once both the WCDMA ASU and the eNB id are non-zero. Otherwise the values stay
      // stored and go out with the next notification.
      if (scanEntity.getWcdmaAsu() != 0 && scanEntity.getLteEnbId() != 0) {
        cellReady = true;
        notifyListener();
      }
    }
  }

  @Override
  public void onSignalStrength(SignalStrength signalStrength) {

    // GSM fields are written only when isGsm is true. For example, a signal of 99 still stores 99
    // as GSM ASU, but it maps to -1 dBm, so setGsmDbm is skipped. A bit error rate of -1 or 99 is
    // also left unchanged.
    if (signalStrength.isGsm()) {

      scanEntity.setGsmAsu(signalStrength.getGsmSignalStrength());
      int dbm = NetworkInfoHelper.gsmSignalToDbm(signalStrength.getGsmSignalStrength());
      if (dbm != -1) {
        scanEntity.setGsmDbm(String.valueOf(dbm));
      }
      if (signalStrength.getGsmBitErrorRate() != -1 &&
          signalStrength.getGsmBitErrorRate() != 99) {
        scanEntity.setGsmBitErrorRate(signalStrength.getGsmBitErrorRate());
      }
    }

    try {
      // The LTE getters are looked up by name among the public methods and invoked reflectively. A
      // getter that is not found leaves its field untouched, and because the catch sits outside
      // the loop, the first exception stops reading the remaining getters.
      Method[] methods = android.telephony.SignalStrength.class.getMethods();
      for (Method mthd : methods) {
        if (mthd.getName().equals("getLteSignalStrength")
            || mthd.getName().equals("getLteRsrp")
            || mthd.getName().equals("getLteRsrq")
            || mthd.getName().equals("getLteRssnr")
            || mthd.getName().equals("getLteCqi")) {
          if (mthd.getName().equals("getLteSignalStrength"))
            scanEntity.setLteSignalStrength((Integer) mthd.invoke(signalStrength));
          else if (mthd.getName().equals("getLteRsrp"))
            scanEntity.setLteRsrp((Integer) mthd.invoke(signalStrength));
          else if (mthd.getName().equals("getLteRsrq"))
            scanEntity.setLteRsrq((Integer) mthd.invoke(signalStrength));
          else if (mthd.getName().equals("getLteRssnr"))
            scanEntity.setLteRssnr((Integer) mthd.invoke(signalStrength));
          else if (mthd.getName().equals("getLteCqi"))
            scanEntity.setLteCqi((Integer) mthd.invoke(signalStrength));

        }

      }
    } catch (SecurityException e) {
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }

    //android 18 code specifying the collect signal routine
    collectWcdmaSignal();
    //android 17 routine for collecting cell location details
    collectLteCell();
    // Notifies on every signal event, whatever the cell and Wi-Fi flags say.
    signalReady = true;
    notifyListener();
  }

  /**
   * Attach call back listener to navigate back the updated data
   *
   * @param listener
   */
  public void setListener(ScanCallback listener) {
    this.listener = listener;
  }

  public void stop(Context context) {
    // Only the flags are cleared; scanEntity keeps its values until resetScanEntity.
    cellReady = false;
    signalReady = false;
    wifiReady = false;

    // The CellStateListener stays attached to this collector, so a later start resumes delivery
    // here.
    telephony.stopCellListening();
    unregisterWifiReceiver(context);

  }

}

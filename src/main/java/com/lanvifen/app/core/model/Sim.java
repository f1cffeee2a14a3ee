package com.lanvifen.app.core.model;

import android.telephony.TelephonyManager;

/**
 * The SIM serial number (ICCID) and the device IMEI, read once from the telephony service. Reading
 * them needs the phone state permission; without it the constructor throws SecurityException.
 */
public class Sim {
    private final String serialNo;
    private final String imei;

    public Sim(TelephonyManager telephonyManager) {
        serialNo = telephonyManager.getSimSerialNumber();
        imei = telephonyManager.getDeviceId();
    }

    public String getSerialNo() {
        return serialNo;
    }

    public String getImei() {
        return imei;
    }
}

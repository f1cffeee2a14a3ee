/*
 * Holds an insertion-ordered map from form field name to value. Each setter stores its value under
 * a fixed name through put, which skips null. The int setters therefore always add their field,
 * while the String and Integer setters add it only when they get a value. getFields returns the
 * live map, which SpeedTestService walks to build the posted form, so fields go out in the order
 * they were first set. Setting a field again replaces its value but keeps its position.
 */
package lt.telnolor.telcoqsdk.entity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One scan's readings, each kept under the form field it is sent as. A null reading is left out.
 */
public class ScanEntity {

    /**
     * LinkedHashMap keeps first-insertion order, and putting an existing key again does not move
     * it.
     */
    private final Map<String, Object> fields = new LinkedHashMap<>();

    private void put(String name, Object value) {
        // A null is ignored, so a value set earlier survives a later call that passes null.
        if (value != null) {
            fields.put(name, value);
        }
    }

    private int getInt(String name) {
        Object value = fields.get(name);
        // A missing field gives 0. The cast relies on the names read here being filled only by int
        // setters.
        return value == null ? 0 : (Integer) value;
    }

    public Map<String, Object> getFields() {
        // Returns the map itself, so changes made by a caller change this entity.
        return fields;
    }

    /** kbit/s */
    public void setDownloadSpeed(int downloadSpeed) {
        put("download_speed", downloadSpeed);
    }

    /** kbit/s */
    public void setUploadSpeed(int uploadSpeed) {
        put("upload_speed", uploadSpeed);
    }

    /** Average round-trip time in ms. */
    public void setPing(String ping) {
        // Stored as a String, for example "12.3" from PingTask.
        put("ping", ping);
    }

    public void setLatitude(String latitude) {
        put("latitude", latitude);
    }

    public void setLongitude(String longitude) {
        put("longitude", longitude);
    }

    public void setScanId(int scanId) {
        put("scan_id", scanId);
    }

    /** GSM signal strength in ASU. */
    public void setGsmAsu(int gsmAsu) {
        put("gsm_asu", gsmAsu);
    }

    public void setGsmDbm(String gsmDbm) {
        put("gsm_dbm", gsmDbm);
    }

    public void setGsmBitErrorRate(int gsmBitErrorRate) {
        put("gsm_ber", gsmBitErrorRate);
    }

    public void setWcdmaDbm(String wcdmaDbm) {
        put("wcdma_dbm", wcdmaDbm);
    }

    /**
     * Taking Integer lets a caller pass null to leave the field out; the same holds for the other
     * LTE setters.
     */
    public void setLteSignalStrength(Integer lteSignalStrength) {
        put("lte_signal_strength", lteSignalStrength);
    }

    public void setLteRsrp(Integer lteRsrp) {
        put("lte_rsrp", lteRsrp);
    }

    public void setLteRsrq(Integer lteRsrq) {
        put("lte_rsrq", lteRsrq);
    }

    public void setLteRssnr(Integer lteRssnr) {
        put("lte_rssnr", lteRssnr);
    }

    public void setLteCqi(Integer lteCqi) {
        put("lte_cqi", lteCqi);
    }

    public void setCellId(int cellId) {
        put("cell_id", cellId);
    }

    public void setWifiCapabilities(String wifiCapabilities) {
        put("wifi_capabilities", wifiCapabilities);
    }

    public void setLac(int lac) {
        put("lac", lac);
    }

    public void setBssid(String bssid) {
        put("bssid", bssid);
    }

    public void setPsc(int psc) {
        put("psc", psc);
    }

    public void setMac(String mac) {
        put("mac", mac);
    }

    /** WCDMA signal strength in ASU. */
    public void setWcdmaAsu(int wcdmaAsu) {
        put("wcdma_asu", wcdmaAsu);
    }

    public int getWcdmaAsu() {
        // Gives 0 when setWcdmaAsu was never called.
        return getInt("wcdma_asu");
    }

    /** LTE eNB id: the cell id's first 20 bits. */
    public void setLteEnbId(int lteEnbId) {
        put("lte_enb_id", lteEnbId);
    }

    public int getLteEnbId() {
        return getInt("lte_enb_id");
    }

    /** Wi-Fi RSSI in dBm. */
    public void setWifiRssi(int wifiRssi) {
        put("wifi_rssi", wifiRssi);
    }

    /** Wi-Fi frequency in MHz. */
    public void setFrequency(int frequency) {
        put("frequency", frequency);
    }

    /** Wi-Fi link speed in Mbit/s. */
    public void setLinkSpeed(int linkSpeed) {
        put("link_speed", linkSpeed);
    }
}

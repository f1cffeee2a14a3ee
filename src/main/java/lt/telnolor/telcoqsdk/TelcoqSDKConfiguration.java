/*
 * Serializable snapshot of a ConfigBuilder's values that ConfigStorage writes to and reads from
 * disk.
 */
package lt.telnolor.telcoqsdk;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so changing the fields changes the computed one and load
 * returns null for files saved before.
 */
public final class TelcoqSDKConfiguration implements Serializable {

    public int scanInterval;
    public String authCode;
    public int scanType;
    public boolean scansEnabled;

    TelcoqSDKConfiguration(ConfigBuilder builder) {
        scanInterval = builder.scanInterval;
        authCode = builder.authCode;
        scanType = builder.scanType;
        scansEnabled = builder.scansEnabled;
    }

    @Override
    public String toString() {
        return "TelcoqSDKConfiguration{" +
                "mScanInterval=" + scanInterval +
                ", mAuthCode='" + authCode + '\'' +
                ", mScanType=" + scanType +
                ", mScansEnabled=" + scansEnabled +
                '}';
    }
}

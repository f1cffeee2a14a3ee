/*
 * Collects settings for a TelcoqSDKConfiguration, starting from a 60000 ms scan interval, scan
 * type 1 and scans enabled; build demands an auth code and copies the fields across.
 */
package lt.telnolor.telcoqsdk;

import android.content.Context;

public class ConfigBuilder {

    private Context appContext;

    int scanInterval;
    String authCode;
    int scanType;
    Boolean scansEnabled;

    public ConfigBuilder(Context context) {
        scanInterval = 60000;
        authCode = null;
        scanType = 1;
        scansEnabled = true;

        appContext = context.getApplicationContext();
    }


    public TelcoqSDKConfiguration build() {
        if (authCode == null) {
            throw new IllegalStateException("Telcoq SDK ConfigurationBuilder: authorization code is not set");
        }

        // Zero or null values fall back to the constructor defaults; scansEnabled cannot stay null
        // since the configuration unboxes it.
        if (scanInterval == 0) {
            scanInterval = 60000;
        }

        if (scanType == 0) {
            scanType = 1;
        }

        if (scansEnabled == null) {
            scansEnabled = true;
        }

        return new TelcoqSDKConfiguration(this);
    }

    public ConfigBuilder setAuthCode(String code) {
        authCode = code;
        return this;
    }

}

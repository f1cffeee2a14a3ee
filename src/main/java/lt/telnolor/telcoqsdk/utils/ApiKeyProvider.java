package lt.telnolor.telcoqsdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The API key is a setting of the app: the application meta-data API_KEY in its manifest.
 */
public final class ApiKeyProvider {

    private static final String API_KEY = "lt.telnolor.telcoqsdk.API_KEY";

    private ApiKeyProvider() {
    }

    /**
     * Returns null when the manifest sets no key.
     */
    public static String getApiKey(Context context) {
        return getSetting(context, API_KEY);
    }

    /**
     * The application meta-data of that name; null when the manifest sets none.
     */
    public static String getSetting(Context context, String name) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

package connection.cache;

import android.os.Build;

import connection.cache.cache.DataCache;
import connection.cache.cache.DataSupportCache;
import connection.cache.cache.ICache;
import connection.logging.Log;

/**
 * Holder of instance of Cache based on API level
 */
public class CacheHolder {


    /**
     * volatile is needed for the double-checked locking below, so other threads never see a
     * half-built cache.
     */
    private static volatile ICache cache;


    /**
     * Returns holding instance of cache based on API level
     *
     * @return holding cache instances
     */
    public static ICache getInstance() {
        if (cache == null) {
            Log.v("Cache initialization");
            synchronized (CacheHolder.class) {
                // Checked again under the lock so two threads that both passed the first check do
                // not each create a cache.
                if (cache == null) {
                    // Above API 12 the platform-backed DataCache is used; otherwise
                    // DataSupportCache.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
                        cache = new DataCache();
                    } else {
                        cache = new DataSupportCache();
                    }
                }
            }
        }
        return cache;
    }

}

/*
 * ICache backed by the platform LruCache and keyed by connection tag, holding up to 100 entries
 * before the least recently used ones are evicted; null keys and null values are never stored.
 */
package connection.cache.cache;

import connection.logging.Log;

/**
 * Cache from release SDK > 12
 */
public class DataCache implements ICache {

    public static final int CACHE_SIZE = 100;

    private android.util.LruCache<String, Object> cache;

    {
        cache = new android.util.LruCache<>(CACHE_SIZE);
    }

    @Override
    public Object getObject(String url) {
        Log.v("Retrieving data from cache");
        return cache.get(url);
    }

    @Override
    public void put(String url, Object obj) {
        if (url != null && obj != null) {
            Log.v("Add data to cache");
            cache.put(url, obj);
        }
    }

    @Override
    public void removeObject(String url) {
        if (url != null) {
            cache.remove(url);
        }
    }

    @Override
    public void clearCache() {
        // Clearing swaps in a new empty map of the same capacity instead of removing the entries
        // one by one.
        cache = new android.util.LruCache<>(CACHE_SIZE);
    }
}

/*
 * ICache for older API levels built on the package's own LruCache with capacity 100; put skips
 * null keys and values and removeObject skips null keys, so a null load result is never cached.
 */
package connection.cache.cache;

import connection.logging.Log;

/**
 * Support cache for API level 12 and below
 */
public class DataSupportCache implements ICache {

    private static final int CACHE_SIZE = 100;

    private LruCache<String, Object> cache;

    {
        cache = new LruCache<>(CACHE_SIZE);
    }

    @Override
    public Object getObject(String url) {
        Log.e("Retrieving data from cache");
        return cache.get(url);
    }

    @Override
    public void put(String url, Object obj) {
        if (url != null && obj != null) {
            Log.e("Add data to cache");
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
        cache.clear();
    }
}

/*
 * Wraps an access-ordered LinkedHashMap, so get moves an entry to the newest end.
 * removeEldestEntry drops the least recently used entry once a put pushes the size past maxSize.
 * Every method is synchronized on the cache.
 */
package connection.cache.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Least recently used cache of at most maxSize entries, for API levels without android.util.LruCache.
 */
public class LruCache<K, V> {
    private final LinkedHashMap<K, V> map;

    public LruCache(final int maxSize) {
        map = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > maxSize;
            }
        };
    }

    public synchronized V get(K key) {
        return map.get(key);
    }

    public synchronized V put(K key, V value) {
        return map.put(key, value);
    }

    public synchronized V remove(K key) {
        return map.remove(key);
    }

    public synchronized void clear() {
        map.clear();
    }
}

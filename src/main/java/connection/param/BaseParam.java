/*
 * Holds a key and a value, with getters only; getInstance just calls the constructor, and neither
 * rejects null.
 */
package connection.param;

/**
 * One request parameter: a key and its value.
 */
public class BaseParam<K, V> {
    private K key;
    private V value;

    public BaseParam(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public static <K, V> BaseParam<K, V> getInstance(K key, V value) {
        return new BaseParam<>(key, value);
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }
}

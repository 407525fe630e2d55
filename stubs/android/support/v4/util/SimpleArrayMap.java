// Stand-in for the support library's SimpleArrayMap, which the served support-v4 r7 lacks: a small
// key-value map with the members the recorder calls.
package android.support.v4.util;

import java.util.HashMap;

public class SimpleArrayMap<K, V> {
    private final HashMap<K, V> map;

    public SimpleArrayMap(int capacity) {
        map = new HashMap<K, V>(capacity);
    }

    public V put(K key, V value) {
        return map.put(key, value);
    }

    public V get(Object key) {
        return map.get(key);
    }
}

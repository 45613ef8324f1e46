// Stand-in for the lansaren util collections' LongToObjectHashMap, written from its callers in this project.
package lansaren.util.collections.generated;

import java.util.HashMap;

public class LongToObjectHashMap<V> {
    private final HashMap<Long, V> map;

    public LongToObjectHashMap(int initialCapacity) {
        map = new HashMap<>(Math.max(initialCapacity, 1));
    }

    public void put(long key, V value) {
        map.put(key, value);
    }

    /** Removes the key; returns its value, or defaultValue if absent. */
    public V remove(long key, V defaultValue) {
        return map.containsKey(key) ? map.remove(key) : defaultValue;
    }

    public boolean remove(long key) {
        if (!map.containsKey(key))
            return false;
        map.remove(key);
        return true;
    }
}

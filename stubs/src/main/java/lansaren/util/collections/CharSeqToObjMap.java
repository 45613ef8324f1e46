// Stand-in for the lansaren util collections' CharSeqToObjMap, written from its callers in this project.
package lansaren.util.collections;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

/** Map keyed by the text of a CharSequence (keys are copied to Strings); iterates in insertion order. */
public class CharSeqToObjMap<K extends CharSequence, V> {
    private final Map<String, V> map;

    public CharSeqToObjMap(int initialCapacity) {
        map = new LinkedHashMap<>(Math.max(initialCapacity, 1));
    }

    public void put(K key, V value) {
        map.put(key.toString(), value);
    }

    public V get(CharSequence key, V defaultValue) {
        return map.getOrDefault(key.toString(), defaultValue);
    }

    public boolean remove(CharSequence key) {
        String k = key.toString();
        if (!map.containsKey(k))
            return false;
        map.remove(k);
        return true;
    }

    public int size() {
        return map.size();
    }

    /** Visits the values of a snapshot, so the action may change the map. */
    public void forEach(Consumer<? super V> action) {
        new ArrayList<>(map.values()).forEach(action);
    }
}

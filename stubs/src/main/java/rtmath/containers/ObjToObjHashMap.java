// Stand-in for the rtmath containers library's ObjToObjHashMap, written from its callers in this project.
package rtmath.containers;

import java.util.ArrayList;
import java.util.HashMap;

/** Hash map with a default value and stable entry positions (locate/getValueAt). */
public class ObjToObjHashMap<K, V> {
    private final HashMap<K, Integer> index = new HashMap<>();
    private final ArrayList<V> values = new ArrayList<>();
    private final V defaultValue;

    public ObjToObjHashMap(V defaultValue) {
        this.defaultValue = defaultValue;
    }

    /** Position of the key's entry, or -1. */
    public long locate(K key) {
        Integer i = index.get(key);
        return i == null ? -1 : i;
    }

    public V getValueAt(long position) {
        return values.get((int) position);
    }

    public void set(K key, V value) {
        Integer i = index.get(key);
        if (i != null)
            values.set(i, value);
        else {
            index.put(key, values.size());
            values.add(value);
        }
    }

    public V get(K key) {
        Integer i = index.get(key);
        return i == null ? defaultValue : values.get(i);
    }
}

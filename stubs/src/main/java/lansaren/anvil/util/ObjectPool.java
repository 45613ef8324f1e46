// Stand-in for the server utility library's ObjectPool, written from its callers in this project.
package lansaren.anvil.util;

import java.util.ArrayDeque;
import java.util.List;
import java.util.function.Supplier;

/** Hands out released objects first, else new ones from the factory (created lazily). */
public class ObjectPool<T> {
    private final ArrayDeque<T> free;
    private final Supplier<? extends T> factory;
    private int totalSize;

    public ObjectPool(int initialCapacity, Supplier<? extends T> factory) {
        this.free = new ArrayDeque<>(Math.max(initialCapacity, 1));
        this.factory = factory;
    }

    public T borrow() {
        T item = free.poll();
        if (item == null) {
            item = factory.get();
            totalSize++;
        }
        return item;
    }

    public void release(T item) {
        free.push(item);
    }

    /** Releases every element of the list and clears it. */
    public void releaseAndClean(List<? extends T> items) {
        for (T item : items)
            release(item);
        items.clear();
    }

    /** Number of objects the pool has created. */
    public int getTotalSize() {
        return totalSize;
    }
}

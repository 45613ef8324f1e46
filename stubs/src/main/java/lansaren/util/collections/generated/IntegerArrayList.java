// Stand-in for the lansaren util collections' IntegerArrayList, written from its callers in this project.
package lansaren.util.collections.generated;

import java.util.Arrays;

public class IntegerArrayList {
    private int[] items = new int[8];
    private int size;

    public void add(int value) {
        if (size == items.length)
            items = Arrays.copyOf(items, size * 2);
        items[size++] = value;
    }

    public int get(int index) {
        if (index >= size)
            throw new IndexOutOfBoundsException(index);
        return items[index];
    }

    public int size() {
        return size;
    }
}

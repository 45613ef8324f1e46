// Stand-in for the lansaren util collections' ObjectArrayList, written from its callers in this project.
package lansaren.util.collections.generated;

import java.util.ArrayList;

public class ObjectArrayList<T> extends ArrayList<T> implements ObjectList<T> {
    public ObjectArrayList() {
    }

    public ObjectArrayList(int capacity) {
        super(capacity);
    }
}

// Stand-in for the lansaren util collections' ObjectList, written from its callers in this project.
package lansaren.util.collections.generated;

public interface ObjectList<T> {
    int size();

    T get(int index);
}

// Stand-in for the lansaren util collections' CharSequenceToObjectMapQuick, written from its callers in this project.
package lansaren.util.collections;

public class CharSequenceToObjectMapQuick<V> extends CharSeqToObjMap<CharSequence, V> {
    public CharSequenceToObjectMapQuick(int initialCapacity) {
        super(initialCapacity);
    }
}

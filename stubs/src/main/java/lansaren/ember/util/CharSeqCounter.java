// Stand-in for the execution server's CharSeqCounter, written from its callers in this project.
package lansaren.ember.util;

/** Yields "1", "2", "3", ... */
public class CharSeqCounter implements CharSequenceSequence {
    private long value;

    @Override
    public String next() {
        return Long.toString(++value);
    }
}

// Stand-in for the execution server's CharSequenceSequence, written from its callers in this project.
package lansaren.ember.util;

public interface CharSequenceSequence {
    CharSequence next();
}

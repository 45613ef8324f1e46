// Stand-in for the text buffer shared by MutableString, BinaryArray and AsciiStringBuilder, written from their callers in this project.
package rtmath.containers;

/** A mutable CharSequence over a StringBuilder; equal to another of the same class with the same text. */
public abstract class AbstractCharBuilder<S extends AbstractCharBuilder<S>> implements CharSequence {
    protected final StringBuilder sb;

    protected AbstractCharBuilder(int capacity) {
        sb = new StringBuilder(capacity);
    }

    @SuppressWarnings("unchecked")
    protected final S self() {
        return (S) this;
    }

    public S clear() {
        sb.setLength(0);
        return self();
    }

    public S append(CharSequence s) {
        sb.append(s);
        return self();
    }

    public S append(char c) {
        sb.append(c);
        return self();
    }

    @Override public int length() { return sb.length(); }
    @Override public char charAt(int index) { return sb.charAt(index); }
    @Override public CharSequence subSequence(int start, int end) { return sb.substring(start, end); }
    @Override public String toString() { return sb.toString(); }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && CharSequence.compare(this, (CharSequence) o) == 0;
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}

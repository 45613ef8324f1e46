// Stand-in for the rtmath containers library's MutableString, written from its callers in this project.
package rtmath.containers;

public class MutableString extends AbstractCharBuilder<MutableString> {
    public MutableString() {
        super(16);
    }

    public MutableString assign(CharSequence s) {
        sb.setLength(0);
        if (s != null)
            sb.append(s);
        return this;
    }

    @Override
    public MutableString clone() {
        return new MutableString().assign(this);
    }
}

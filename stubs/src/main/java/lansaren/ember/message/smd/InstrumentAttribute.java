// Stand-in for the execution server's InstrumentAttribute, written from its callers in this project.
package lansaren.ember.message.smd;

public class InstrumentAttribute {
    private CharSequence key;
    private CharSequence value;

    public CharSequence getKey() { return key; }

    public void setKey(CharSequence key) { this.key = key; }

    public CharSequence getValue() { return value; }

    public void setValue(CharSequence value) { this.value = value; }
}

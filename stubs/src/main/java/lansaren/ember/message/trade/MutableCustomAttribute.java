// Stand-in for the execution server's MutableCustomAttribute, written from its callers in this project.
package lansaren.ember.message.trade;

public class MutableCustomAttribute implements CustomAttribute {
    private int key;
    private CharSequence value;

    public int getKey() { return key; }

    public void setKey(int key) { this.key = key; }

    public CharSequence getValue() { return value; }

    public void setValue(CharSequence value) { this.value = value; }
}

// Stand-in for the time-series CustomAttribute, written from its callers in this project.
package lansaren.timebase.api.messages.trade;

public class CustomAttribute implements CustomAttributeInterface {
    private int key;
    private CharSequence value;

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public CharSequence getValue() {
        return value;
    }

    public void setValue(CharSequence value) {
        this.value = value;
    }
}

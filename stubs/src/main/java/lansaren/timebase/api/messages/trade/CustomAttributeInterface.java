// Stand-in for the time-series CustomAttributeInterface (write side), written from its callers in this project.
package lansaren.timebase.api.messages.trade;

public interface CustomAttributeInterface extends CustomAttributeInfo {
    void setKey(int key);

    void setValue(CharSequence value);
}

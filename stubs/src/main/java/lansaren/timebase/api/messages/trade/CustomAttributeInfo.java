// Stand-in for the time-series CustomAttributeInfo (read side), written from its callers in this project.
package lansaren.timebase.api.messages.trade;

public interface CustomAttributeInfo {
    int getKey();

    CharSequence getValue();
}

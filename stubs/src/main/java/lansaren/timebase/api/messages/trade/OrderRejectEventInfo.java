// Stand-in for the time-series OrderRejectEventInfo (read side), written from its callers in this project.
package lansaren.timebase.api.messages.trade;

public interface OrderRejectEventInfo extends OrderEventInfo {
    boolean hasReason();

    CharSequence getReason();

    int getLansarenRejectCode();
}

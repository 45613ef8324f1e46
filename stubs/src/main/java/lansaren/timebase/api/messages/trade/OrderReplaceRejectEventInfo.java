// Stand-in for the time-series OrderReplaceRejectEventInfo (read side), written from its callers in this project.
package lansaren.timebase.api.messages.trade;

public interface OrderReplaceRejectEventInfo extends OrderEventInfo {
    CharSequence getOriginalOrderId();

    int getLansarenRejectCode();

    boolean hasReason();

    CharSequence getReason();
}

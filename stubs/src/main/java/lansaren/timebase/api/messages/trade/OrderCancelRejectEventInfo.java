// Stand-in for the time-series OrderCancelRejectEventInfo (read side), written from its callers in this project.
package lansaren.timebase.api.messages.trade;

public interface OrderCancelRejectEventInfo extends OrderEventInfo {
    int getLansarenRejectCode();

    boolean hasRequestId();

    CharSequence getRequestId();

    boolean hasReason();

    CharSequence getReason();
}

// Stand-in for the time-series OrderPendingCancelEventInfo (read side), written from its callers in this project.
package lansaren.timebase.api.messages.trade;

public interface OrderPendingCancelEventInfo extends OrderEventInfo {
    boolean hasRequestId();

    CharSequence getRequestId();

    boolean hasReason();

    CharSequence getReason();
}

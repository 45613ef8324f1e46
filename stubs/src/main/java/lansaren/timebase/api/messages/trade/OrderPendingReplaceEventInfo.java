// Stand-in for the time-series OrderPendingReplaceEventInfo (read side), written from its callers in this project.
package lansaren.timebase.api.messages.trade;

public interface OrderPendingReplaceEventInfo extends OrderEventInfo {
    CharSequence getOriginalOrderId();
}

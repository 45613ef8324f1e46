// Stand-in for the time-series OrderReplaceEventInfo (read side), written from its callers in this project.
package lansaren.timebase.api.messages.trade;

public interface OrderReplaceEventInfo extends OrderEventInfo {
    CharSequence getOriginalOrderId();
}

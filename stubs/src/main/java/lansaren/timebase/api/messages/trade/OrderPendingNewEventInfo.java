// Stand-in for the time-series OrderPendingNewEventInfo (read side), written from its callers in this project.
package lansaren.timebase.api.messages.trade;

public interface OrderPendingNewEventInfo extends OrderEventInfo {
}

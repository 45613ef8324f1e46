// Stand-in for the time-series OrderPendingNewEvent, written from its callers in this project.
package lansaren.timebase.api.messages.trade;

public class OrderPendingNewEvent extends OrderEvent implements OrderPendingNewEventInfo {
}

// Stand-in for the time-series OrderCancelRejectEvent, written from its callers in this project.
package lansaren.timebase.api.messages.trade;

public class OrderCancelRejectEvent extends OrderEvent implements OrderCancelRejectEventInfo {
}

// Stand-in for the time-series OrderCancelEvent, written from its callers in this project.
package lansaren.timebase.api.messages.trade;

public class OrderCancelEvent extends OrderEvent implements OrderCancelEventInfo {
}

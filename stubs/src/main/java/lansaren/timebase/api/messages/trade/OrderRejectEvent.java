// Stand-in for the time-series OrderRejectEvent, written from its callers in this project.
package lansaren.timebase.api.messages.trade;

public class OrderRejectEvent extends OrderEvent implements OrderRejectEventInfo {
}

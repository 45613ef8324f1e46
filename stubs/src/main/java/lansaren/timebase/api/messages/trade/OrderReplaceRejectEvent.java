// Stand-in for the time-series OrderReplaceRejectEvent, written from its callers in this project.
package lansaren.timebase.api.messages.trade;

public class OrderReplaceRejectEvent extends OrderEvent implements OrderReplaceRejectEventInfo {
}

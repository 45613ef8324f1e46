// Stand-in for the time-series OrderReplaceEvent, written from its callers in this project.
package lansaren.timebase.api.messages.trade;

public class OrderReplaceEvent extends OrderEvent implements OrderReplaceEventInfo {
}

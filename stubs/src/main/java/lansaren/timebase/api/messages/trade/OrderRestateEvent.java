// Stand-in for the time-series OrderRestateEvent, written from its callers in this project.
package lansaren.timebase.api.messages.trade;

public class OrderRestateEvent extends OrderEvent implements OrderRestateEventInfo {
}

// Stand-in for the time-series OrderNewEvent, written from its callers in this project.
package lansaren.timebase.api.messages.trade;

public class OrderNewEvent extends OrderEvent implements OrderNewEventInfo {
}

// Stand-in for the time-series OrderNewEventInfo (read side), written from its callers in this project.
package lansaren.timebase.api.messages.trade;

public interface OrderNewEventInfo extends OrderEventInfo {
}

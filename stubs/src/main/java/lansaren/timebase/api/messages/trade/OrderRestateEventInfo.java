// Stand-in for the time-series OrderRestateEventInfo (read side), written from its callers in this project.
package lansaren.timebase.api.messages.trade;

public interface OrderRestateEventInfo extends OrderEventInfo {
}

// Stand-in for the time-series OrderType enum, written from its callers in this project.
package lansaren.timebase.api.messages.trade;

public enum OrderType { MARKET, LIMIT, STOP, STOP_LIMIT }

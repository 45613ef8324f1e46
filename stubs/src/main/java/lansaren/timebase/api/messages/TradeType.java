// Stand-in for the time-series TradeType enum, written from its callers in this project.
package lansaren.timebase.api.messages;

public enum TradeType { REGULAR_TRADE }

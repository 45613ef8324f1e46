// Stand-in for the time-series Side enum, written from its callers in this project.
package lansaren.timebase.api.messages.trade;

public enum Side { BUY, SELL, SELL_SHORT }

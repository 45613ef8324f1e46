// Stand-in for the time-series QuoteSide enum, written from its callers in this project.
package lansaren.timebase.api.messages;

public enum QuoteSide { BID, ASK }

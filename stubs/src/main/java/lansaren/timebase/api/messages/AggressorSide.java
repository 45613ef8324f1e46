// Stand-in for the time-series AggressorSide enum, written from its callers in this project.
package lansaren.timebase.api.messages;

public enum AggressorSide { BUY, SELL }

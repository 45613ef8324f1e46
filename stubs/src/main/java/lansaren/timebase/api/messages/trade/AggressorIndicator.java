// Stand-in for the time-series AggressorIndicator enum, written from its callers in this project.
package lansaren.timebase.api.messages.trade;

public enum AggressorIndicator { ORDER_INITIATOR_IS_AGGRESSOR, ORDER_INITIATOR_IS_PASSIVE }

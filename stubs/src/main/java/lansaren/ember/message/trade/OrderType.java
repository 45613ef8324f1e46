// Stand-in for the execution server's OrderType enum, written from its callers in this project.
package lansaren.ember.message.trade;

public enum OrderType {
    MARKET, LIMIT, STOP, STOP_LIMIT
}

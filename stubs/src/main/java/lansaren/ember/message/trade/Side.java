// Stand-in for the execution server's Side enum, written from its callers in this project.
package lansaren.ember.message.trade;

public enum Side {
    BUY, SELL, SELL_SHORT
}

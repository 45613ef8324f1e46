// Stand-in for the execution server's AggressorIndicator enum, written from its callers in this project.
package lansaren.ember.message.trade;

public enum AggressorIndicator {
    ORDER_INITIATOR_IS_AGGRESSOR, ORDER_INITIATOR_IS_PASSIVE
}

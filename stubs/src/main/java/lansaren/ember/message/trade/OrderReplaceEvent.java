// Stand-in for the execution server's OrderReplaceEvent, written from its callers in this project.
package lansaren.ember.message.trade;

public interface OrderReplaceEvent extends OrderEvent {
    CharSequence getOriginalOrderId();

    OrderType getOrderType();

    long getQuantity();

    long getLimitPrice();
}

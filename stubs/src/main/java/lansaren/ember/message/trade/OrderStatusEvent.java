// Stand-in for the execution server's OrderStatusEvent, written from its callers in this project.
package lansaren.ember.message.trade;

public interface OrderStatusEvent extends OrderEvent {
    boolean isOrderUnknown();

    long getQuantity();

    long getLimitPrice();
}

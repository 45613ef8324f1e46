// Stand-in for the execution server's OrderRejectEvent, written from its callers in this project.
package lansaren.ember.message.trade;

public interface OrderRejectEvent extends OrderEvent {
    CharSequence getReason();

    int getLansarenRejectCode();

    OrderType getOrderType();

    long getQuantity();
}

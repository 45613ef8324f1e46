// Stand-in for the execution server's OrderRestateEvent, written from its callers in this project.
package lansaren.ember.message.trade;

public interface OrderRestateEvent extends OrderEvent {
    CharSequence getCorrelationOrderId();

    OrderType getOrderType();
}

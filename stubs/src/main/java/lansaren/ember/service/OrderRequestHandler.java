// Stand-in for the execution server's order request handler interface, written from its callers in this project.
package lansaren.ember.service;

import lansaren.ember.message.trade.*;

public interface OrderRequestHandler {
    void onNewOrderRequest(OrderNewRequest request);
    void onCancelOrderRequest(OrderCancelRequest request);
    void onReplaceOrderRequest(OrderReplaceRequest request);
    void onOrderStatusRequest(OrderStatusRequest request);

    /** Default: ignored (most handlers here do not implement mass cancel). */
    default void onMassCancelOrderRequest(OrderMassCancelRequest request) {
    }
}

/*
 * Feeds inbound order traffic into QuoteFlowOrder objects. The base processor creates orders from
 * the two constructor references passed to it. New and replace requests stamp each order with the
 * request's sequence number, and replace and restate events record the latest order type on the
 * order. Restate events come in through onOrderRestateEvent, which looks up the order and forwards
 * only active ones to onOrderRestated.
 */
package lansaren.ember.quoteflow.common;

import lansaren.ember.message.trade.OrderCancelRequest;
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.message.trade.OrderReplaceEvent;
import lansaren.ember.message.trade.OrderReplaceRequest;
import lansaren.ember.message.trade.OrderRestateEvent;
import lansaren.ember.service.algorithm.AlgorithmContext;
import lansaren.ember.service.algorithm.v2.InboundOrderProcessorImpl;
import lansaren.ember.service.algorithm.v2.order.OrderEntryReq;
import lansaren.ember.service.oms.cache.OrdersCacheSettings;

public class QuoteFlowBootstrapHelper extends InboundOrderProcessorImpl<QuoteFlowOrder> {

    public QuoteFlowBootstrapHelper(AlgorithmContext context, OrdersCacheSettings settings) {
        super(context, settings, QuoteFlowOrder::new, OrderEntryReq::new);
    }

    @Override
    protected void handleNewOrderRequest(OrderNewRequest request, QuoteFlowOrder order) {
        // The sequence becomes the key that QuoteFlowOrder.compareTo sorts on, so earlier requests
        // order first.
        order.setSyntheticTimestamp(request.getSequence());
    }

    @Override
    protected void handleReplaceOrderRequest(OrderReplaceRequest request, QuoteFlowOrder order) {
        // Restamping on replace moves the order behind lower sequences: an order stamped 5 and
        // replaced at sequence 12 now sorts after one stamped 9.
        order.setSyntheticTimestamp(request.getSequence());
    }

    @Override
    protected void handleCancelOrderRequest(OrderCancelRequest request, QuoteFlowOrder order) {
    }

    public void onOrderRestateEvent(OrderRestateEvent ev) {
        try {
            final QuoteFlowOrder order = find(ev.getDestinationId(), ev.getCorrelationOrderId());
            // A missing order and an inactive one take the same path, so a restate for an unknown
            // id is ignored rather than thrown.
            if (order != null && order.isActive()) {
                onOrderRestated(order, ev);
            }
            else
                ignoreInactiveOrderEvent(ev);
        } catch (Exception e) {
            // A failure in lookup or handling goes to handleEventException instead of propagating
            // to the caller.
            handleEventException(ev, e);
        }
    }

    @Override
    public void onOrderReplace(QuoteFlowOrder order, OrderReplaceEvent ev) {
        // Base handling runs first, then the event's order type overrides the stored one.
        super.onOrderReplace(order, ev);
        order.setRestatedOrderType(ev.getOrderType());
    }

    protected void onOrderRestated(QuoteFlowOrder order, OrderRestateEvent ev) {
        order.setRestatedOrderType(ev.getOrderType());
    }
}

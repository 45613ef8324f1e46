// Stand-in for the execution server's inbound order tracker, written from its callers in this project.
package lansaren.ember.service.algorithm.v2;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.anvil.message.NodeStatusEvent;
import lansaren.ember.message.trade.*;
import lansaren.ember.service.algorithm.AlgorithmContext;
import lansaren.ember.service.algorithm.v2.order.InboundOrder;
import lansaren.ember.service.algorithm.v2.order.OrderEntryReq;
import lansaren.ember.service.oms.cache.OrdersCacheSettings;
import lansaren.gflog.Log;

/**
 * Keeps the algorithm's inbound orders by (source id, working order id), from the requests it receives and from
 * the order events that answer them. An event's destination id is the requester's source id.
 * New event: active. Trade report: executed quantity and average price; a complete fill makes the order inactive.
 * Replace event: the replace request's entry becomes the working order. Cancel and reject: inactive.
 * Events for unknown or inactive orders go to ignoreInactiveOrderEvent, failures to handleEventException.
 */
public class InboundOrderProcessorImpl<O extends InboundOrder> {

    /** Visitor of active orders: return true to stop the iteration. */
    @FunctionalInterface
    public interface ActiveOrderVisitor<O, C> {
        boolean visit(O order, C cookie);
    }

    private record Key(long sourceId, String orderId) {
        static Key of(long sourceId, CharSequence orderId) {
            return new Key(sourceId, String.valueOf(orderId));
        }
    }

    private final Log log;
    private final Supplier<O> orderFactory;
    private final Supplier<OrderEntryReq> entryFactory;
    private final Map<Key, O> orders;
    /** Entries of replace requests by (source id, replacement order id), waiting for their replace or replace reject event. */
    private final Map<Key, OrderEntryReq> pendingReplaces = new HashMap<>();

    protected InboundOrderProcessorImpl(AlgorithmContext context, OrdersCacheSettings settings, Supplier<O> orderFactory, Supplier<OrderEntryReq> entryFactory) {
        this.log = context.getLogger();
        this.orderFactory = orderFactory;
        this.entryFactory = entryFactory;
        this.orders = new LinkedHashMap<>(settings.getInitialCapacity());
    }

    // ---- requests

    public void onNewOrderRequest(OrderNewRequest request) {
        O order = orderFactory.get();
        order.copyFrom(request);
        order.setWorkingOrder(entryFactory.get().copyFrom(request));
        orders.put(Key.of(request.getSourceId(), request.getOrderId()), order);
        handleNewOrderRequest(request, order);
    }

    public void onReplaceOrderRequest(OrderReplaceRequest request) {
        O order = find(request.getSourceId(), request.getOriginalOrderId());
        if (order == null) {
            log.warn("Replace request for unknown order %s").with(request.getOriginalOrderId());
            return;
        }
        pendingReplaces.put(Key.of(request.getSourceId(), request.getOrderId()), entryFactory.get().copyFrom(request));
        handleReplaceOrderRequest(request, order);
    }

    public void onCancelOrderRequest(OrderCancelRequest request) {
        O order = find(request.getSourceId(), request.getOrderId());
        if (order == null)
            log.warn("Cancel request for unknown order %s").with(request.getOrderId());
        else
            handleCancelOrderRequest(request, order);
    }

    protected void handleNewOrderRequest(OrderNewRequest request, O order) {
    }

    protected void handleReplaceOrderRequest(OrderReplaceRequest request, O order) {
    }

    protected void handleCancelOrderRequest(OrderCancelRequest request, O order) {
    }

    // ---- events

    public void onOrderPendingNewEvent(OrderPendingNewEvent event) {
        apply(event, event.getOrderId(), true, order -> { });
    }

    public void onOrderNewEvent(OrderNewEvent event) {
        apply(event, event.getOrderId(), true, order -> {
            order.setActive(true);
            if (event.getExchangeId() != Long.MIN_VALUE)
                order.setExchangeId(event.getExchangeId()); // the exchange the order went to
        });
    }

    public void onOrderRejectEvent(OrderRejectEvent event) {
        apply(event, event.getOrderId(), true, order -> order.setActive(false));
    }

    public void onOrderPendingCancelEvent(OrderPendingCancelEvent event) {
        apply(event, event.getOrderId(), false, order -> { });
    }

    public void onOrderCancelEvent(OrderCancelEvent event) {
        apply(event, event.getOrderId(), false, order -> order.setActive(false));
    }

    public void onOrderCancelRejectEvent(OrderCancelRejectEvent event) {
        apply(event, event.getOrderId(), false, order -> { });
    }

    public void onOrderPendingReplaceEvent(OrderPendingReplaceEvent event) {
        apply(event, event.getOriginalOrderId(), false, order -> { });
    }

    public void onOrderReplaceEvent(OrderReplaceEvent event) {
        apply(event, event.getOriginalOrderId(), false, order -> onOrderReplace(order, event));
    }

    public void onOrderReplaceRejectEvent(OrderReplaceRejectEvent event) {
        pendingReplaces.remove(Key.of(event.getDestinationId(), event.getOrderId()));
        apply(event, event.getOriginalOrderId(), false, order -> { });
    }

    public void onOrderTradeReportEvent(OrderTradeReportEvent event) {
        apply(event, event.getOrderId(), false, order -> {
            order.addExecution(event.getTradeQuantity(), event.getTradePrice());
            if (event.getOrderStatus() == OrderStatus.COMPLETELY_FILLED ||
                Decimal64Utils.compareTo(order.getTotalExecutedQuantity(), order.getWorkingQuantity()) >= 0)
                order.setActive(false);
        });
    }

    /** Trade busts and corrections are not tracked. */
    public void onOrderTradeCancelEvent(OrderTradeCancelEvent event) {
        apply(event, event.getOrderId(), false, order -> { });
    }

    public void onOrderTradeCorrectEvent(OrderTradeCorrectEvent event) {
        apply(event, event.getOrderId(), false, order -> { });
    }

    public void onOrderStatusEvent(OrderStatusEvent event) {
        apply(event, event.getOrderId(), false, order -> { });
    }

    /** The replace request's entry becomes the working order, and the order is now found by the replacement id. */
    public void onOrderReplace(O order, OrderReplaceEvent event) {
        OrderEntryReq entry = pendingReplaces.remove(Key.of(event.getDestinationId(), event.getOrderId()));
        if (entry == null)
            throw new IllegalStateException("No replace request for order " + event.getOrderId());
        orders.remove(Key.of(event.getDestinationId(), order.getWorkingOrderId()));
        order.setWorkingOrder(entry);
        orders.put(Key.of(event.getDestinationId(), entry.getOrderId()), order);
    }

    private void apply(OrderEvent event, CharSequence orderId, boolean evenIfInactive, Consumer<O> action) {
        try {
            O order = find(event.getDestinationId(), orderId);
            if (order != null && (evenIfInactive || order.isActive()))
                action.accept(order);
            else
                ignoreInactiveOrderEvent(event);
        } catch (Exception e) {
            handleEventException(event, e);
        }
    }

    protected void ignoreInactiveOrderEvent(OrderEvent event) {
        log.warn("Ignoring %s for unknown or inactive order %s").with(event.getClass().getSimpleName()).with(event.getOrderId());
    }

    protected void handleEventException(OrderEvent event, Exception e) {
        log.error("Error processing %s for order %s: %s").with(event.getClass().getSimpleName()).with(event.getOrderId()).with(e);
    }

    // ---- queries and state

    /** The order that the requester (the events' destination id) knows by orderId; null if unknown. */
    public O find(long destinationId, CharSequence orderId) {
        return orders.get(Key.of(destinationId, orderId));
    }

    public <C> void iterateActiveOrders(ActiveOrderVisitor<O, C> visitor, C cookie) {
        for (O order : orders.values())
            if (order.isActive() && visitor.visit(order, cookie))
                return;
    }

    /** Tracking does not depend on the node status; the owner reads and clears the orders when it becomes leader. */
    public void onNodeStatusEvent(NodeStatusEvent event) {
    }

    public void clearAndRelease() {
        orders.values().forEach(InboundOrder::clear);
        orders.clear();
        pendingReplaces.clear();
    }
}

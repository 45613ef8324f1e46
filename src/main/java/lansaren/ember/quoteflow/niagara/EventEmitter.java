/*
 * Builds order lifecycle events for one symbol and passes them to an OrderEventHandler, keeping
 * one mutable event object per event type and reusing it on every call. The constructor sets
 * source id and symbol on each object once. Each send method then overwrites the per-call fields,
 * stamps the clock time and hands the object to the matching handler method. Because the objects
 * are shared, a handler sees a value only until the next send of the same type. Any field a method
 * does not set keeps whatever an earlier call or the constructor left there.
 */
package lansaren.ember.quoteflow.niagara;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.anvil.util.CharSequenceUtil;
import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.clock.EpochClock;
import lansaren.ember.message.trade.AggressorIndicator;
import lansaren.ember.message.trade.CancelType;
import lansaren.ember.message.trade.MutableOrderCancelEvent;
import lansaren.ember.message.trade.MutableOrderCancelRejectEvent;
import lansaren.ember.message.trade.MutableOrderNewEvent;
import lansaren.ember.message.trade.MutableOrderPendingNewEvent;
import lansaren.ember.message.trade.MutableOrderPendingReplaceEvent;
import lansaren.ember.message.trade.MutableOrderRejectEvent;
import lansaren.ember.message.trade.MutableOrderReplaceEvent;
import lansaren.ember.message.trade.MutableOrderReplaceRejectEvent;
import lansaren.ember.message.trade.MutableOrderStatusEvent;
import lansaren.ember.message.trade.MutableOrderTradeReportEvent;
import lansaren.ember.message.trade.OrderCancelRequest;
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.message.trade.OrderReplaceRequest;
import lansaren.ember.message.trade.OrderStatusRequest;
import lansaren.ember.service.OrderEventHandler;

final class EventEmitter {

    private final OrderEventHandler eventHandler;
    private final EpochClock clock;
    private final String symbol;

    /**
     * One preallocated instance per event type; nothing is allocated per call, so these objects
     * are overwritten in place on every send.
     */
    private final MutableOrderPendingNewEvent pendingNewEvent = new MutableOrderPendingNewEvent();
    private final MutableOrderRejectEvent rejectEvent = new MutableOrderRejectEvent();
    private final MutableOrderNewEvent newEvent = new MutableOrderNewEvent();
    private final MutableOrderCancelEvent cancelEvent = new MutableOrderCancelEvent();
    private final MutableOrderCancelRejectEvent cancelRejectEvent = new MutableOrderCancelRejectEvent();
    private final MutableOrderTradeReportEvent tradeEvent = new MutableOrderTradeReportEvent();
    private final MutableOrderPendingReplaceEvent pendingReplaceEvent = new MutableOrderPendingReplaceEvent();
    private final MutableOrderReplaceEvent replaceEvent = new MutableOrderReplaceEvent();
    private final MutableOrderReplaceRejectEvent replaceRejectEvent = new MutableOrderReplaceRejectEvent();
    private final MutableOrderStatusEvent statusEvent = new MutableOrderStatusEvent();

    /**
     * Only source id and symbol are set here, plus a zero remaining quantity on the reject and
     * cancel events. No send method touches that quantity afterwards, so every reject and cancel
     * reports zero remaining.
     */
    EventEmitter(@Alphanumeric long sourceId, String symbol, OrderEventHandler eventHandler, EpochClock clock) {
        this.eventHandler = eventHandler;
        this.clock = clock;
        this.symbol = symbol;

        pendingNewEvent.setSourceId(sourceId);
        pendingNewEvent.setSymbol(symbol);

        pendingReplaceEvent.setSourceId(sourceId);
        pendingReplaceEvent.setSymbol(symbol);

        rejectEvent.setSourceId(sourceId);
        rejectEvent.setSymbol(symbol);
        rejectEvent.setRemainingQuantity(Decimal64Utils.ZERO);

        newEvent.setSourceId(sourceId);
        newEvent.setSymbol(symbol);

        replaceEvent.setSourceId(sourceId);
        replaceEvent.setSymbol(symbol);

        cancelEvent.setSourceId(sourceId);
        cancelEvent.setSymbol(symbol);
        cancelEvent.setRemainingQuantity(Decimal64Utils.ZERO);

        cancelRejectEvent.setSourceId(sourceId);
        cancelRejectEvent.setSymbol(symbol);

        replaceRejectEvent.setSourceId(sourceId);
        replaceRejectEvent.setSymbol(symbol);

        tradeEvent.setSourceId(sourceId);
        tradeEvent.setSymbol(symbol);

        statusEvent.setSourceId(sourceId);
        statusEvent.setSymbol(symbol);
    }

    String getSymbol() {
        return symbol;
    }

    /**
     * Ids and destination come from the request because this method receives no entry; the
     * remaining quantity stays at the zero set in the constructor.
     */
    void sendRejectEvent(final OrderNewRequest request, String reason, int rejectCode) {
        rejectEvent.setDestinationId(request.getSourceId());
        rejectEvent.setOrderId(request.getOrderId());
        rejectEvent.setReason(reason);
        rejectEvent.setLansarenRejectCode(rejectCode);
        rejectEvent.setTimestamp(clock.time());

        eventHandler.onOrderRejectEvent(rejectEvent);
    }

    /**
     * Destination and both order ids are read from the entry alone.
     */
    void sendNewEvent(final OrderEntry entry) {
        newEvent.setDestinationId(entry.getSourceId());
        newEvent.setOrderId(entry.getOrderId());
        newEvent.setExternalOrderId(entry.getExternalOrderId());
        newEvent.setTimestamp(clock.time());

        eventHandler.onOrderNewEvent(newEvent);
    }

    /**
     * Destination and order id come from the request, while the external order id comes from the
     * entry, so the entry must already hold it.
     */
    void sendPendingNewEvent(final OrderNewRequest request, final OrderEntry entry) {
        pendingNewEvent.setDestinationId(request.getSourceId());
        pendingNewEvent.setOrderId(request.getOrderId());
        pendingNewEvent.setExternalOrderId(entry.getExternalOrderId());
        pendingNewEvent.setTimestamp(clock.time());

        eventHandler.onOrderPendingNewEvent(pendingNewEvent);
    }

    /**
     * Cancels straight from a new-order request. Request id, external order id and cumulative
     * quantity are cleared explicitly because the shared cancel object may still hold values left
     * by a cancel-request cancel or an unsolicited cancel.
     */
    void sendCancelEvent(final OrderNewRequest request, String reason, CancelType cancelType) {
        cancelEvent.setDestinationId(request.getSourceId());
        cancelEvent.setOrderId(request.getOrderId());
        cancelEvent.setRequestId(null);
        cancelEvent.setReason(reason);
        cancelEvent.setCancelType(cancelType);
        cancelEvent.setExternalOrderId(null);
        cancelEvent.setCumulativeQuantity(Decimal64Utils.NULL);
        cancelEvent.setTimestamp(clock.time());

        eventHandler.onOrderCancelEvent(cancelEvent);
    }

    /**
     * Echoes the cancel request's id. External order id and cumulative quantity are cleared for
     * the same reason as in the other overload.
     */
    void sendCancelEvent(final OrderCancelRequest request, String reason, CancelType cancelType) {
        cancelEvent.setDestinationId(request.getSourceId());
        cancelEvent.setOrderId(request.getOrderId());
        cancelEvent.setRequestId(request.getRequestId());
        cancelEvent.setReason(reason);
        cancelEvent.setCancelType(cancelType);
        cancelEvent.setExternalOrderId(null);
        cancelEvent.setCumulativeQuantity(Decimal64Utils.NULL);
        cancelEvent.setTimestamp(clock.time());

        eventHandler.onOrderCancelEvent(cancelEvent);
    }

    /**
     * No request lies behind this cancel, so the request id is null. Unlike the request-driven
     * overloads, it reports the entry's external order id and the quantity already filled, for
     * example 40 when 40 of 100 traded.
     */
    void sendUnsolicitedCancelEvent(OrderEntry entry, String reason, CancelType cancelType) {
        cancelEvent.setDestinationId(entry.getSourceId());
        cancelEvent.setOrderId(entry.getOrderId());
        cancelEvent.setRequestId(null);
        cancelEvent.setReason(reason);
        cancelEvent.setCancelType(cancelType);
        cancelEvent.setExternalOrderId(entry.getExternalOrderId());
        cancelEvent.setCumulativeQuantity(entry.getCumulativeQuantity());
        cancelEvent.setTimestamp(clock.time());

        eventHandler.onOrderCancelEvent(cancelEvent);
    }

    /**
     * Echoes the request id and order id of the refused cancel request.
     */
    void sendCancelRejectEvent(final OrderCancelRequest request, String reason, int rejectCode) {
        cancelRejectEvent.setDestinationId(request.getSourceId());
        cancelRejectEvent.setOrderId(request.getOrderId());
        cancelRejectEvent.setRequestId(request.getRequestId());
        cancelRejectEvent.setReason(reason);
        cancelRejectEvent.setLansarenRejectCode(rejectCode);
        cancelRejectEvent.setTimestamp(clock.time());

        eventHandler.onOrderCancelRejectEvent(cancelRejectEvent);
    }

    /**
     * Reports both the new and the original order id of the refused replace request, all taken
     * from the request.
     */
    void sendReplaceRejectEvent(OrderReplaceRequest request, String reason, int rejectCode) {
        replaceRejectEvent.setDestinationId(request.getSourceId());
        replaceRejectEvent.setOrderId(request.getOrderId());
        replaceRejectEvent.setOriginalOrderId(request.getOriginalOrderId());
        replaceRejectEvent.setReason(reason);
        replaceRejectEvent.setLansarenRejectCode(rejectCode);
        replaceRejectEvent.setTimestamp(clock.time());

        eventHandler.onOrderReplaceRejectEvent(replaceRejectEvent);
    }

    /**
     * Unlike the other request-driven methods, this one takes its destination from the entry
     * rather than from the request.
     */
    void sendPendingReplaceEvent(OrderReplaceRequest request, OrderEntry entry) {
        pendingReplaceEvent.setDestinationId(entry.getSourceId());
        pendingReplaceEvent.setOrderId(request.getOrderId());
        pendingReplaceEvent.setOriginalOrderId(request.getOriginalOrderId());
        pendingReplaceEvent.setExternalOrderId(entry.getExternalOrderId());
        pendingReplaceEvent.setTimestamp(clock.time());

        eventHandler.onOrderPendingReplaceEvent(pendingReplaceEvent);
    }

    /**
     * The assert requires the entry to already carry the replacement order id. Quantity and fill
     * figures come from the entry, while the limit price is copied only when the request carries
     * one.
     */
    void sendReplacedEvent(final OrderReplaceRequest request, final OrderEntry entry) {
        assert CharSequenceUtil.equals(request.getOrderId(), entry.getOrderId());

        replaceEvent.setDestinationId(request.getSourceId());
        replaceEvent.setOrderId(request.getOrderId());
        replaceEvent.setOriginalOrderId(request.getOriginalOrderId());
        replaceEvent.setExternalOrderId(entry.getExternalOrderId());
        replaceEvent.setQuantity(entry.getQuantity());
        if (request.hasLimitPrice())
            replaceEvent.setLimitPrice(request.getLimitPrice());
        replaceEvent.setCumulativeQuantity(entry.getCumulativeQuantity());
        replaceEvent.setAveragePrice(entry.getAveragePrice());
        replaceEvent.setRemainingQuantity(entry.getRemainingQuantity());
        replaceEvent.setTimestamp(clock.time());

        eventHandler.onOrderReplaceEvent(replaceEvent);
    }

    /**
     * Sends one shared trade object twice: first to the maker, marked passive, then to the taker,
     * marked aggressor. Trade id, time, price and quantity are set once, so they are identical in
     * both reports. Each report names the other order as counterparty. Cumulative, average and
     * remaining figures are read from the entries as they stand at the call, so whether the fill
     * was applied to them beforehand decides what is reported.
     */
    void sendTradeEventPair(OrderEntry maker, OrderEntry taker,
                            @Decimal long tradeQuantity, @Decimal long tradePrice, CharSequence tradeId) {
        tradeEvent.setEventId(tradeId);
        tradeEvent.setTimestamp(clock.time());
        tradeEvent.setTradePrice(tradePrice);
        tradeEvent.setTradeQuantity(tradeQuantity);

        tradeEvent.setDestinationId(maker.getSourceId());
        tradeEvent.setOrderId(maker.getOrderId());
        tradeEvent.setExternalOrderId(maker.getExternalOrderId());
        tradeEvent.setSide(maker.getSide());
        tradeEvent.setCumulativeQuantity(maker.getCumulativeQuantity());
        tradeEvent.setAveragePrice(maker.getAveragePrice());
        tradeEvent.setRemainingQuantity(maker.getRemainingQuantity());
        tradeEvent.setCounterPartySourceId(taker.getSourceId());
        tradeEvent.setCounterPartyOrderId(taker.getOrderId());
        tradeEvent.setAggressorSide(AggressorIndicator.ORDER_INITIATOR_IS_PASSIVE);
        eventHandler.onOrderTradeReportEvent(tradeEvent);

        tradeEvent.setDestinationId(taker.getSourceId());
        tradeEvent.setOrderId(taker.getOrderId());
        tradeEvent.setExternalOrderId(taker.getExternalOrderId());
        tradeEvent.setSide(taker.getSide());
        tradeEvent.setCumulativeQuantity(taker.getCumulativeQuantity());
        tradeEvent.setAveragePrice(taker.getAveragePrice());
        tradeEvent.setRemainingQuantity(taker.getRemainingQuantity());
        tradeEvent.setCounterPartySourceId(maker.getSourceId());
        tradeEvent.setCounterPartyOrderId(maker.getOrderId());
        tradeEvent.setAggressorSide(AggressorIndicator.ORDER_INITIATOR_IS_AGGRESSOR);
        eventHandler.onOrderTradeReportEvent(tradeEvent);
    }

    /**
     * Every price, quantity and status field is nulled because the shared status object may still
     * carry the values of an earlier known order.
     */
    void sendStatusUnknownEvent(OrderStatusRequest request) {
        statusEvent.setDestinationId(request.getSourceId());
        statusEvent.setOrderId(request.getOrderId());
        statusEvent.setOrderUnknown(true);
        statusEvent.setSide(request.getSide());
        statusEvent.setExternalOrderId(null);
        statusEvent.setTimestamp(clock.time());

        statusEvent.setLimitPrice(Decimal64Utils.NULL);
        statusEvent.setQuantity(Decimal64Utils.NULL);
        statusEvent.setRemainingQuantity(Decimal64Utils.NULL);
        statusEvent.setCumulativeQuantity(Decimal64Utils.NULL);
        statusEvent.setAveragePrice(Decimal64Utils.NULL);
        statusEvent.setOrderStatus(null);

        eventHandler.onOrderStatusEvent(statusEvent);
    }

    /**
     * Fills every field from the entry and clears the unknown flag that the unknown-order path
     * sets.
     */
    void sendStatusEvent(OrderEntry entry) {
        statusEvent.setDestinationId(entry.getSourceId());
        statusEvent.setOrderId(entry.getOrderId());
        statusEvent.setOrderUnknown(false);
        statusEvent.setSide(entry.getSide());
        statusEvent.setExternalOrderId(entry.getExternalOrderId());
        statusEvent.setTimestamp(clock.time());

        statusEvent.setLimitPrice(entry.getLimitPrice());
        statusEvent.setQuantity(entry.getQuantity());
        statusEvent.setRemainingQuantity(entry.getRemainingQuantity());
        statusEvent.setCumulativeQuantity(entry.getCumulativeQuantity());
        statusEvent.setAveragePrice(entry.getAveragePrice());
        statusEvent.setOrderStatus(entry.getOrderStatus());

        eventHandler.onOrderStatusEvent(statusEvent);
    }
}

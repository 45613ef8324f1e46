/*
 * Runs an in-memory, single-symbol limit order book that matches incoming orders and reports
 * results both as order events and as an order-level feed of inserts, updates, deletes and trades.
 * Each request handler validates first, then finds or creates a pooled OrderEntry, matches it
 * against the opposite MarketSide, books any remainder, and finally flushes the feed emitter so
 * that one request's feed changes go out together. Resting orders live in two MarketSide queues
 * plus a map keyed by external order id, and an entry returns to the pool once it leaves them. The
 * counters and collections have no locking, so calls must come from one thread at a time.
 */
package lansaren.ember.quoteflow.niagara;

import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.anvil.util.AsciiStringBuilder;
import lansaren.anvil.util.CharSequenceUtil;
import lansaren.anvil.util.ObjectPool;
import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.clock.EpochClock;
import lansaren.ember.message.trade.CancelType;
import lansaren.ember.message.trade.OrderCancelRequest;
import lansaren.ember.message.trade.OrderEntryRequest;
import lansaren.ember.message.trade.OrderEvent;
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.message.trade.OrderReplaceRequest;
import lansaren.ember.message.trade.OrderStatusRequest;
import lansaren.ember.message.trade.OrderType;
import lansaren.ember.message.trade.Side;
import lansaren.ember.message.trade.TimeInForce;
import lansaren.ember.service.OrderEventHandler;
import lansaren.ember.service.OrderRequestHandler;
import lansaren.ember.util.CharSeqCounter;
import lansaren.ember.util.CharSequenceSequence;
import lansaren.gflog.Log;
import lansaren.qsrv.hf.pub.InstrumentType;
import lansaren.timebase.api.messages.universal.PackageHeader;
import lansaren.util.collections.CharSeqToObjMap;

import java.util.function.Consumer;

public final class NiagaraMatcher implements OrderRequestHandler {
    /**
     * Cap on feed entries that may pile up during a mass cancel before an intermediate flush, so
     * closing a large book is sent in several batches rather than one.
     */
    private static final int maxCancelEventsPerBatch = 256;
    private final NiagaraMatcherSettings settings;
    /**
     * Each trade gets one new id, and the same id goes to both trade events and to the feed trade
     * record.
     */
    private final CharSequenceSequence tradeIdGenerator = new CharSeqCounter();
    private final EventEmitter eventEmitter;
    private final L3FeedEmitter feedEmitter;
    private final ObjectPool<OrderEntry> orderEntries;
    private final MarketSide offers;
    private final MarketSide bids;
    private final CharSeqToObjMap<CharSequence, OrderEntry> lookup;
    /**
     * Sequence value handed to every new entry and every repriced entry; it starts at 1 and only
     * increases, so a later order or reprice always gets a larger value.
     */
    private int syntheticTimestamp = 1;
    /**
     * External order ids come from this counter, so ids are unique within one matcher and start at
     * 1.
     */
    private int nextExternalOrderId = 1;

    public NiagaraMatcher(
        @Alphanumeric long sourceId,
        String symbol,
        InstrumentType instrumentType,
        EpochClock clock,
        OrderEventHandler eventHandler,
        NiagaraMatcherSettings settings,
        Consumer<PackageHeader> feedConsumer,
        Log logger)
    {
        // The public constructor builds its own entry pool from OrderEntry::new instead of taking
        // one from the caller.
        this(sourceId, symbol, instrumentType, clock, eventHandler, feedConsumer, settings, new ObjectPool<>(512, OrderEntry::new), logger);
    }

    NiagaraMatcher(
        @Alphanumeric long sourceId,
        String symbol,
        InstrumentType instrumentType,
        EpochClock clock,
        OrderEventHandler eventHandler,
        Consumer<PackageHeader> feedConsumer,
        NiagaraMatcherSettings settings,
        ObjectPool<OrderEntry> orderEntries,
        Log logger)
    {
        assert !CharSequenceUtil.isEmptyOrNull(symbol) : "symbol";
        assert eventHandler != null;

        this.settings = settings;
        this.eventEmitter = new EventEmitter(sourceId, symbol, eventHandler, clock);
        this.feedEmitter = new L3FeedEmitter(sourceId, symbol, instrumentType, feedConsumer, clock, logger);
        this.orderEntries = orderEntries;

        // The lookup map is sized at 1.5 times the expected order count and each side gets half of
        // that; for example, 1000 expected orders gives 1500 map slots and 750 per side.
        int initialCapacity = (int) (1.5 * settings.getApproxNumberOfOrdersPerSymbol());
        this.lookup = new CharSeqToObjMap<>(initialCapacity);

        this.offers = new MarketSide(initialCapacity / 2, SellLimitPriceComparator.INSTANCE);
        this.bids = new MarketSide(initialCapacity / 2, BuyLimitPriceComparator.INSTANCE);
    }

    String getSymbol() {
        return eventEmitter.getSymbol();
    }

    @Override
    public void onNewOrderRequest(OrderNewRequest request) {
        assert CharSequenceUtil.equals(request.getSymbol(), eventEmitter.getSymbol()) : "symbol";

        if (!isValid(request))
            return;

        OrderEntry entry = borrowOrderEntry(request);

        // With acking on, the pending-new event is sent before matching, so it precedes any trade
        // events for this order.
        if (settings.isAckOrders())
            eventEmitter.sendPendingNewEvent(request, entry);

        // The short-circuit means bookIfNecessary runs only when match left quantity unfilled. The
        // entry is released when match finished it (filled or self-trade cancelled) or when the
        // remainder was not booked; otherwise it stays in the book and map.
        if (match(request, entry) || !bookIfNecessary(request, entry))
            releaseOrderEntry(entry);

        feedEmitter.flush();
    }

    @Override
    public void onCancelOrderRequest(OrderCancelRequest request) {
        assert !request.hasSymbol() || CharSequenceUtil.equals(request.getSymbol(), eventEmitter.getSymbol()) : "symbol";

        if (!isValid(request))
            return;

        // Only the source that submitted an order may cancel it; any other source gets a Forbidden
        // reject even though the order exists.
        OrderEntry entry = find(request.getExternalOrderId());
        if (entry != null) {
            if (entry.getSourceId() == request.getSourceId()) {
                cancel(entry);
                eventEmitter.sendCancelEvent(request, "User request", CancelType.GENERAL);
                feedEmitter.flush();
            } else
                eventEmitter.sendCancelRejectEvent(request, "Forbidden", 11);
        } else
            eventEmitter.sendCancelRejectEvent(request, "Unknown Order", 11);

    }

    /**
     * Removes a resting order from the book and feed without sending any order event; the event is
     * used only for its external id, and an unknown id is ignored.
     */
    void discardHistoricalOrder(OrderEvent event) {
        OrderEntry entry = find(event.getExternalOrderId());
        if (entry != null) {
            cancel(entry);
            feedEmitter.flush();
        }
    }

    @Override
    public void onReplaceOrderRequest(OrderReplaceRequest request) {
        assert !request.hasSymbol() || CharSequenceUtil.equals(request.getSymbol(), eventEmitter.getSymbol()) : "symbol";

        if (!isValid(request))
            return;

        OrderEntry entry = find(request.getExternalOrderId());
        if (entry != null) {
            if (entry.getSourceId() == request.getSourceId()) {
                // The pending-replace ack goes out before the replace is validated against the
                // entry, so a rejected replace still follows an ack.
                if (settings.isAckOrders())
                    eventEmitter.sendPendingReplaceEvent(request, entry);

                replace(request, entry);
                feedEmitter.flush();
            } else
                eventEmitter.sendReplaceRejectEvent(request, "Forbidden", 11);
        } else
            eventEmitter.sendReplaceRejectEvent(request, "Unknown Order", 11);

    }

    @Override
    public void onOrderStatusRequest(OrderStatusRequest request) {
        if (!isValid(request))
            return;

        OrderEntry entry = find(request.getExternalOrderId());
        if (entry != null) {
            // A query from another source gets the same unknown-status answer as a missing order.
            if (entry.getSourceId() == request.getSourceId())
                eventEmitter.sendStatusEvent(entry);
            else
                eventEmitter.sendStatusUnknownEvent(request);
        } else
            eventEmitter.sendStatusUnknownEvent(request);
    }

    /**
     * Checks run in order and the first failure sends a single reject. An absent TIF or order type
     * skips the support checks, but market orders with a price and limit orders without one are
     * still rejected.
     */
    private boolean isValid(OrderNewRequest request) {
        if (request.hasTimeInForce() && !isSupported(request.getTimeInForce())) {
            eventEmitter.sendRejectEvent(request, "Unsupported TIF", 4);
            return false;
        }
        if (request.hasOrderType() && !isSupported(request.getOrderType())) {
            eventEmitter.sendRejectEvent(request, "Unsupported Order Type", 6);
            return false;
        }
        if (request.getOrderType() == OrderType.LIMIT && !request.hasLimitPrice()) {
            eventEmitter.sendRejectEvent(request, "Missing Limit Price", 3);
            return false;
        }
        if (request.getOrderType() == OrderType.MARKET && request.hasLimitPrice()) {
            eventEmitter.sendRejectEvent(request, "Unexpected Limit Price", 3);
            return false;
        }
        if (request.hasDisplayQuantity()) {
            eventEmitter.sendRejectEvent(request, "Display Quantity", 1);
            return false;
        }
        if (request.hasMinQuantity()) {
            eventEmitter.sendRejectEvent(request, "Min Quantity", 1);
            return false;
        }
        return true;
    }

    private boolean isValid(OrderCancelRequest request) {
        if (!request.hasExternalOrderId()) {
            eventEmitter.sendCancelRejectEvent(request, "Missing Exchange Order ID", 13);
            return false;
        }
        return true;
    }

    /**
     * A replace is accepted only when it names an order and is an explicit LIMIT with a price; a
     * replace that omits the order type is rejected.
     */
    private boolean isValid(OrderReplaceRequest request) {
        if (!request.hasExternalOrderId()) {
            eventEmitter.sendReplaceRejectEvent(request, "Missing Exchange Order ID", 13);
            return false;
        }
        if (request.getOrderType() != OrderType.LIMIT || !request.hasLimitPrice()) {
            eventEmitter.sendReplaceRejectEvent(request, "Replace is only applicable for LIMIT orders", 3);
            return false;
        }
        return true;
    }

    private boolean isValid(OrderStatusRequest request) {
        if (!request.hasExternalOrderId()) {
            eventEmitter.sendStatusUnknownEvent(request);
            return false;
        }
        return true;
    }

    /**
     * Trades against the top of the opposite side until the entry is filled, that side is empty or
     * no longer crosses, or a self-trade is found. Returns true when the entry is finished (fully
     * filled or self-trade cancelled) and false when quantity remains. Trades take the resting
     * order's price: a buy for 5 at 10 against an ask of 3 at 9 trades 3 at 9, removes that ask,
     * and then checks the next ask for the remaining 2.
     */
    private boolean match(OrderEntryRequest request, OrderEntry entry) {
        assert Decimal64Utils.isGreater(entry.getRemainingQuantity(), Decimal64Utils.ZERO) : "remaining quantity";

        MarketSide market = getMarket(oppositeSide(entry.getSide()));
        boolean requestQuantityRemain = true;
        while (requestQuantityRemain) {
            OrderEntry top = market.peek();
            if (top == null)
                return false;
            // Stopping at the first non-crossing top relies on peek returning the best-priced
            // resting order, so no order behind it can cross either.
            if (!isMatchable(top, request))
                return false;
            // The self-trade check comes before any quantity moves; fills already made in this
            // loop stand, and only the taker's remainder is cancelled.
            if (isSelfTradingCancel(entry, top))
                return true;
            long topQuantityRemain = top.getRemainingQuantity();
            long tradeQuantity = Decimal64Utils.min(entry.getRemainingQuantity(), topQuantityRemain);
            assert Decimal64Utils.isGreater(tradeQuantity, Decimal64Utils.ZERO) : "traded amount";
            long tradePrice = top.getLimitPrice();
            // The entry's return value drives the loop: once it reports no quantity left, the loop
            // ends and match returns true.
            requestQuantityRemain = entry.recordTrade(tradeQuantity, tradePrice);
            boolean isCompleteFill = !top.recordTrade(tradeQuantity, tradePrice);
            CharSequence tradeEventId = tradeIdGenerator.next();
            eventEmitter.sendTradeEventPair(top, entry, tradeQuantity, tradePrice, tradeEventId);
            feedEmitter.recordTrade(entry.getSide(), tradeQuantity, tradePrice, tradeEventId, top.getExternalOrderId());
            // A fully filled maker leaves the book, then the map, then goes to the pool; this
            // happens after its events were sent, because releasing resets the entry.
            if (isCompleteFill) {
                market.removeTop();
                unregister(top);
                releaseOrderEntry(top);
            }
        }
        return true;
    }

    /**
     * A market request crosses any price. When the top is a sell, a buy crosses at or above it: a
     * buy at 10 against an ask at 9 matches, a buy at 8 does not. When the top is a buy, a sell
     * crosses at or below it.
     */
    private static boolean isMatchable(OrderEntry top, OrderEntryRequest request) {
        if (request.getOrderType() == OrderType.MARKET)
            return true;

        if (top.getSide() == Side.SELL)
            return Decimal64Utils.isGreaterOrEqual(request.getLimitPrice(), top.getLimitPrice());

        return Decimal64Utils.isLessOrEqual(request.getLimitPrice(), top.getLimitPrice());
    }

    /**
     * Market and immediate orders never rest: their unfilled quantity is cancelled and false tells
     * the caller to release the entry. A limit remainder is added to its side, recorded as a feed
     * insert and registered; a New event is sent only when nothing has filled yet.
     */
    private boolean bookIfNecessary(OrderNewRequest request, OrderEntry entry) {
        assert entry.hasRemainingQuantity() : "has remaining quantity for booking";

        if (request.getOrderType() == OrderType.MARKET || request.getTimeInForce() == TimeInForce.IMMEDIATE_OR_CANCEL || request.getTimeInForce() == TimeInForce.FILL_OR_KILL) {
            eventEmitter.sendCancelEvent(request, "No more market", CancelType.GENERAL);
            return false;
        }

        assert request.getOrderType() == OrderType.LIMIT : "Supported order type";

        { // book
            getMarket(entry.getSide()).add(entry);
            feedEmitter.recordEntryInsert(entry.getSide(), entry.getRemainingQuantity(), entry.getLimitPrice(), entry.getExternalOrderId());
            register(entry);
            if (!entry.hasFilledQuantity())
                eventEmitter.sendNewEvent(entry);
            return true;
        }
    }

    /**
     * Same as booking, but with no map registration and no events, for an entry that stayed in the
     * lookup map while being repriced.
     */
    private void rebook(OrderEntry entry) {
        assert entry.hasRemainingQuantity() : "has remaining quantity for booking";
        { // book
            getMarket(entry.getSide()).add(entry);
            feedEmitter.recordEntryInsert(entry.getSide(), entry.getRemainingQuantity(), entry.getLimitPrice(), entry.getExternalOrderId());
        }
    }

    /**
     * Records the feed delete with the remaining quantity, then unregisters and releases the
     * entry; any events about it must be sent before this call, because the entry is reset at the
     * end.
     */
    private void cancel(OrderEntry entry) {
        getMarket(entry.getSide()).remove(entry);
        feedEmitter.recordEntryDelete(entry.getSide(), entry.getRemainingQuantity(), entry.getLimitPrice(), entry.getExternalOrderId());
        unregister(entry);
        releaseOrderEntry(entry);
    }

    /**
     * When the request price equals the entry's price, the order keeps its place and the feed gets
     * an update. Otherwise it leaves its side, takes a new sequence value and matches like a fresh
     * order; if it is finished it leaves the map and pool, otherwise it goes back on its side.
     */
    private void replace(OrderReplaceRequest request, OrderEntry entry) {
        if (!isValid(request, entry))
            return;

        entry.modify(request);
        eventEmitter.sendReplacedEvent(request, entry);

        if (Decimal64Utils.isNotEqual(request.getLimitPrice(), entry.getLimitPrice())) {
            getMarket(entry.getSide()).remove(entry);
            feedEmitter.recordEntryDelete(entry.getSide(), entry.getRemainingQuantity(), entry.getLimitPrice(), request.getExternalOrderId());

            entry.modifyPrice(request, syntheticTimestamp++);

            if (match(request, entry)) {
                unregister(entry);
                releaseOrderEntry(entry);
            } else
                rebook(entry);
        } else
            feedEmitter.recordEntryUpdate(entry.getSide(), entry.getRemainingQuantity(), entry.getLimitPrice(), entry.getExternalOrderId());
    }

    private boolean isValid(OrderReplaceRequest request, OrderEntry entry) {
        if (request.hasSide() && request.getSide() != entry.getSide()) {
            eventEmitter.sendReplaceRejectEvent(request, "Side cannot be changed", 7);
            return false;
        }

        // The new quantity must stay above what has already been filled.
        if (Decimal64Utils.isLessOrEqual(request.getQuantity(), entry.getCumulativeQuantity())) {
            eventEmitter.sendReplaceRejectEvent(request, "Quantity is less than already filled amount", 1);
            return false;
        }

        return true;
    }

    /**
     * Only the incoming taker is cancelled, never the resting maker, and only when self-trade
     * prevention is on and both orders share a source id.
     */
    private boolean isSelfTradingCancel(OrderEntry taker, OrderEntry maker) {
        if (!settings.isPreventSelfTrading() || taker.getSourceId() != maker.getSourceId())
            return false;

        eventEmitter.sendUnsolicitedCancelEvent(taker, "Self Trading Attempt", CancelType.GENERAL);
        return true;
    }

    private void register(OrderEntry entry) {
        lookup.put(entry.getExternalOrderId(), entry);
    }

    /**
     * The assertion catches removal of an id that is not in the map when assertions are enabled.
     */
    private void unregister(OrderEntry entry) {
        boolean known = lookup.remove(entry.getExternalOrderId());
        assert known;
    }

    /**
     * A null id returns null without touching the map.
     */
    private OrderEntry find(CharSequence externalOrderId) {
        return externalOrderId != null ? lookup.get(externalOrderId, null) : null;
    }

    /**
     * Clears offers, then bids; the final flush sends whatever the per-batch cap left unsent.
     */
    void cancelAll(CancelType cancelType) {
        cancelAll(getMarket(Side.SELL), cancelType);
        cancelAll(getMarket(Side.BUY), cancelType);
        feedEmitter.flush();
    }

    /**
     * Each owner gets an unsolicited cancel before its entry is reset by cancel. The loop peeks
     * again after each removal and flushes whenever 256 or more feed entries have accumulated.
     */
    private void cancelAll(MarketSide marketSide, CancelType cancelType) {
        OrderEntry top = marketSide.peek();
        while (top != null) {
            eventEmitter.sendUnsolicitedCancelEvent(top, "Market is closed", cancelType);
            cancel(top);
            if (feedEmitter.getNumberOfEntries() >= maxCancelEventsPerBatch) {
                feedEmitter.flush();
            }
            top = marketSide.peek();
        }
    }

    /**
     * Entries are reused from the pool, but each one gets the next id and sequence value, so
     * external ids are not reused.
     */
    private OrderEntry borrowOrderEntry(OrderNewRequest request) {
        OrderEntry result = orderEntries.borrow();
        result.init(request, nextExternalOrderId++, syntheticTimestamp++);
        return result;
    }

    /**
     * The entry is reset before release so that an entry borrowed later carries no data from its
     * previous order.
     */
    private void releaseOrderEntry(OrderEntry orderEntry) {
        orderEntry.reset();
        orderEntries.release(orderEntry);
    }

    /**
     * Any side other than BUY maps to the offers.
     */
    private MarketSide getMarket(Side side) {
        return side == Side.BUY ? bids : offers;
    }

    private static Side oppositeSide(Side side) {
        return side == Side.BUY ? Side.SELL : Side.BUY;
    }

    /**
     * Any other time in force, including fill-or-kill, is rejected before an entry is created.
     */
    private static boolean isSupported(TimeInForce timeInForce) {
        return
            timeInForce == TimeInForce.IMMEDIATE_OR_CANCEL ||
            timeInForce == TimeInForce.GOOD_TILL_CANCEL ||
            timeInForce == TimeInForce.DAY;
    }

    private static boolean isSupported(OrderType orderType) {
        return orderType == OrderType.MARKET || orderType == OrderType.LIMIT;
    }

    private void toString(AsciiStringBuilder sb) {
        sb.append(eventEmitter.getSymbol());
        sb.append('\n');
        bids.toString(sb);
        sb.append('\n');
        offers.toString(sb);
    }

    public int getAskCount() {
        return offers.size();
    }

    public int getBidCount() {
        return bids.size();
    }

    /**
     * After matching, the best bid must be strictly below the best ask; a bid at 10 with an ask at
     * 10 fails, because those two orders would have traded.
     */
    void assertValid() {
        assert bids.size() == 0 || offers.size() == 0 || Decimal64Utils.isLess(bids.peek().getLimitPrice(), offers.peek().getLimitPrice()) : "market cross";
    }

    @Override
    public String toString() {
        AsciiStringBuilder sb = new AsciiStringBuilder();
        toString(sb);
        return sb.toString();
    }

}

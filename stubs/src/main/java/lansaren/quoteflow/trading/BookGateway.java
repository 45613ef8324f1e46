// Stand-in for the order book and matching core that the quoteflow library's matching engine and simulators share, written from their callers in this project.
package lansaren.quoteflow.trading;

import com.epam.deltix.dfp.Decimal64Utils;
import lansaren.qsrv.hf.pub.InstrumentType;
import lansaren.quoteflow.trading.interfaces.OrderGateway;
import lansaren.timebase.api.messages.AggressorSide;
import lansaren.timebase.api.messages.QuoteSide;
import lansaren.timebase.api.messages.QuoteUpdateAction;
import lansaren.timebase.api.messages.TradeType;
import lansaren.timebase.api.messages.trade.*;
import lansaren.timebase.api.messages.universal.*;
import lansaren.util.collections.generated.IntegerArrayList;
import lansaren.util.collections.generated.ObjectArrayList;
import lansaren.util.collections.generated.ObjectList;
import rtmath.containers.ObjObjPair;
import rtmath.containers.interfaces.Consumer;
import rtmath.containers.interfaces.LogProcessor;
import rtmath.containers.interfaces.TimeProvider;

import java.util.*;

import static com.epam.deltix.dfp.Decimal64Utils.*;

/**
 * Books of client orders and market quotes, matched at price-time priority at the resting price.
 * Client orders come from the requests and are answered with order events; market quotes come from
 * the market data a simulator is fed. Subclasses say which entries may trade with each other, in
 * which book an order executes and which entries their L3 output shows.
 */
public abstract class BookGateway implements OrderGateway {
    protected static final int MATCH = 0, SKIP = 1, STOP = 2;

    /** A client order, or a market quote when !client (id is then the quote id). */
    protected static final class Order {
        boolean client, buy, active;
        String id, quoteId;
        long price = NULL, open, seq, breakPoint;
        Book book;
        long sourceId, destinationId, exchangeId, quantity, stopPrice, expireTime, executed = ZERO, avgPrice = ZERO;
        OrderType type;
        TimeInForce tif;
        Side side;
        InstrumentType instrumentType;
        ObjectList<CustomAttributeInfo> attributes;

        public long sourceId() {
            return sourceId;
        }

        public long exchangeId() {
            return exchangeId;
        }
    }

    /** The book of one exchange. */
    public static final class Book {
        private final long exchangeId;
        final TreeSet<Order> bids = new TreeSet<>((a, b) -> order(b.price, a.price, a, b));
        final TreeSet<Order> asks = new TreeSet<>((a, b) -> order(a.price, b.price, a, b));
        final Map<String, Order> quotes = new HashMap<>();

        Book(long exchangeId) {
            this.exchangeId = exchangeId;
        }

        public long getExchangeId() {
            return exchangeId;
        }

        TreeSet<Order> side(boolean buy) {
            return buy ? bids : asks;
        }

        private static int order(long p1, long p2, Order a, Order b) {
            int c = Decimal64Utils.compareTo(p1, p2);
            return c != 0 ? c : Long.compare(a.seq, b.seq);
        }
    }

    protected final String symbol;
    protected final TimeProvider timeProvider;
    protected final List<Book> books = new ArrayList<>();
    protected long sourceId = Long.MIN_VALUE; // events' source; else the request's destination, else its exchange
    protected IntegerArrayList copiedAttributes; // attribute keys copied from requests to events
    protected LogProcessor logger;
    private InstrumentType instrumentType;
    private List<ObjObjPair<OrderType, TimeInForce>> eligible;
    private boolean historical;
    private long sequence, matchId;
    private final Map<String, Order> orders = new HashMap<>();
    private final List<Order> stops = new ArrayList<>();
    private final List<Consumer<OrderEventInfo>> eventListeners = new ArrayList<>();
    private final List<Consumer<PackageHeaderInfo>> dataListeners = new ArrayList<>();
    private ObjectArrayList<BaseEntryInfo> entries = new ObjectArrayList<>();

    protected BookGateway(CharSequence symbol, TimeProvider timeProvider) {
        this.symbol = symbol.toString();
        this.timeProvider = timeProvider;
    }

    /** Which entries may trade: MATCH, SKIP (look further) or STOP (cancel the aggressor's remainder). */
    protected int filter(Order aggressor, Order resting) {
        return aggressor.client == resting.client ? SKIP : MATCH;
    }

    /** Whether changes of this entry go to the L3 output. */
    protected boolean publishes(Order o) {
        return !o.client;
    }

    protected Book bookFor(Order o) {
        return books.get(0);
    }

    public void setLogger(LogProcessor logger) {
        this.logger = logger;
    }

    public void setInstrumentType(InstrumentType instrumentType) {
        this.instrumentType = instrumentType;
    }

    /** null: every (order type, time in force) pair is accepted. */
    public void setEligibleOrderParameters(List<ObjObjPair<OrderType, TimeInForce>> eligible) {
        this.eligible = eligible;
    }

    public void addOnTradeEventListener(Consumer<OrderEventInfo> listener) {
        eventListeners.add(listener);
    }

    protected void addDataListener(Consumer<PackageHeaderInfo> listener) {
        dataListeners.add(listener);
    }

    /** Until stopped, orders are booked without matching and without events (replay after a restart). */
    public void startProcessingHistoricalEvents() {
        historical = true;
    }

    public void stopProcessingHistoricalEvents() {
        historical = false;
        settle();
    }

    @Override
    public void sendRequest(OrderNewRequestInterface request) {
        Order o = order(request);
        String error = orders.containsKey(key(o)) ? "Duplicate order id " + o.id : check(o);
        if (error != null) {
            o.open = ZERO;
            OrderRejectEvent e = event(new OrderRejectEvent(), o, OrderStatus.REJECTED);
            e.setReason(error);
            send(e);
            return;
        }
        o.active = true;
        orders.put(key(o), o);
        send(event(new OrderNewEvent(), o, OrderStatus.NEW));
        schedule(o);
        place(o);
        settle();
    }

    @Override
    public void sendRequest(OrderReplaceRequestInterface request) {
        Order o = orders.get(request.getSourceId() + ":" + request.getOriginalOrderId());
        Order n = order(request);
        String error = o == null ? "Unknown order " + request.getOriginalOrderId() : check(n);
        if (error == null)
            error = n.buy != o.buy ? "Side cannot be changed"
                    : Decimal64Utils.compareTo(n.quantity, o.executed) <= 0 ? "Quantity must be above the filled quantity"
                    : !n.id.equals(o.id) && orders.containsKey(key(n)) ? "Duplicate order id " + n.id : null;
        if (error != null) {
            n.open = o == null ? ZERO : o.open;
            OrderReplaceRejectEvent e = event(new OrderReplaceRejectEvent(), n, status(o));
            e.setOriginalOrderId(text(request.getOriginalOrderId()));
            e.setReason(error);
            send(e);
            return;
        }
        boolean keepsPlace = o.book != null && n.type == o.type && Decimal64Utils.compareTo(n.price, o.price) == 0
                && Decimal64Utils.compareTo(n.quantity, o.quantity) <= 0;
        if (!keepsPlace)
            unbook(o);
        unschedule(o);
        orders.remove(key(o));
        String original = o.id;
        o.id = n.id;
        o.type = n.type;
        o.tif = n.tif;
        o.price = n.price;
        o.stopPrice = n.stopPrice;
        o.quantity = n.quantity;
        o.open = subtract(n.quantity, o.executed);
        o.expireTime = n.expireTime;
        o.attributes = n.attributes;
        orders.put(key(o), o);
        OrderReplaceEvent e = event(new OrderReplaceEvent(), o, OrderStatus.REPLACED);
        e.setOriginalOrderId(original);
        send(e);
        schedule(o);
        if (keepsPlace)
            changed(o.book, o, QuoteUpdateAction.MODIFY);
        else
            place(o);
        settle();
    }

    @Override
    public void sendRequest(OrderCancelRequestInterface request) {
        Order o = orders.get(request.getSourceId() + ":" + request.getOrderId());
        if (o == null) {
            Order n = order(request);
            n.open = ZERO;
            OrderCancelRejectEvent e = event(new OrderCancelRejectEvent(), n, null);
            e.setRequestId(text(request.getRequestId()));
            e.setReason("Unknown order " + request.getOrderId());
            send(e);
            return;
        }
        end(o, OrderStatus.CANCELED, request.getReason(), request.getRequestId());
        settle();
    }

    /** After a historical replay: the open and executed quantity and the average price the order had. */
    protected void correct(CharSequence orderId, long sourceId, long open, long executed, long avgPrice) {
        Order o = orders.get(sourceId + ":" + orderId);
        if (o == null)
            return;
        o.executed = isNull(executed) ? ZERO : executed;
        o.avgPrice = isNull(avgPrice) ? ZERO : avgPrice;
        o.open = open;
        if (isNull(open) || !isPositive(open)) {
            unbook(o);
            finish(o);
        } else if (o.book != null) {
            changed(o.book, o, QuoteUpdateAction.MODIFY);
        }
        flush();
    }

    protected Book book(long exchangeId) {
        for (Book b : books)
            if (b.exchangeId == exchangeId)
                return b;
        Book b = new Book(exchangeId);
        books.add(b);
        return b;
    }

    /** A market quote from the data: it trades with the client orders it crosses, the rest rests. */
    protected void applyQuote(Book b, CharSequence quoteId, boolean buy, long price, long size) {
        removeQuote(b, quoteId);
        if (isNull(price) || isNull(size) || !isPositive(size))
            return;
        Order q = new Order();
        q.id = quoteId.toString();
        q.buy = buy;
        q.price = price;
        q.open = size;
        match(b, q, false);
        if (isPositive(q.open))
            rest(b, q);
    }

    /** Size change of a market quote (a price change re-enters it). */
    protected void modifyQuote(Book b, CharSequence quoteId, long price, long size) {
        Order q = b.quotes.get(quoteId.toString());
        if (q == null)
            return;
        if (!isNull(price) && Decimal64Utils.compareTo(price, q.price) != 0 || isNull(size) || !isPositive(size)) {
            applyQuote(b, quoteId, q.buy, isNull(price) ? q.price : price, size);
        } else {
            q.open = size;
            changed(b, q, QuoteUpdateAction.MODIFY);
        }
    }

    protected void removeQuote(Book b, CharSequence quoteId) {
        Order q = b.quotes.get(quoteId.toString());
        if (q != null)
            unbook(q);
    }

    protected void clearQuotes(Book b) {
        for (Order q : new ArrayList<>(b.quotes.values()))
            unbook(q);
    }

    /** A trade of the data goes to the L3 output as it is, and executes the resting quotes it names. */
    protected void trade(Book b, TradeEntry t) {
        entries.add(t);
        for (CharSequence id : new CharSequence[]{t.getBuyerOrderId(), t.getSellerOrderId()}) {
            Order q = id == null ? null : b.quotes.get(id.toString());
            if (q != null && !isPositive(q.open = subtract(q.open, t.getSize())))
                unbook(q, false);
        }
    }

    /** Triggers the stop orders that the market reached, then sends the L3 changes. */
    protected void settle() {
        for (boolean again = true; again && !historical; ) {
            again = false;
            for (Order o : new ArrayList<>(stops)) {
                Order best = null; // the market price: the first entry of the other side it could trade with
                for (Order r : bookFor(o).side(!o.buy))
                    if (filter(o, r) != SKIP) {
                        best = r;
                        break;
                    }
                if (best != null && Decimal64Utils.compareTo(best.price, o.stopPrice) * (o.buy ? 1 : -1) >= 0) {
                    stops.remove(o);
                    o.type = isNull(o.price) ? OrderType.MARKET : OrderType.LIMIT;
                    place(o);
                    again = true;
                }
            }
        }
        flush();
    }

    private void place(Order o) {
        if (o.type == OrderType.STOP || o.type == OrderType.STOP_LIMIT) {
            stops.add(o);
            return;
        }
        Book b = bookFor(o);
        if (historical) {
            if (!isNull(o.price))
                rest(b, o);
            return;
        }
        if (o.tif == TimeInForce.FILL_OR_KILL && isPositive(match(b, o, true))) {
            end(o, OrderStatus.CANCELED, "Not enough quantity to fill", null);
            return;
        }
        match(b, o, false);
        if (!o.active)
            return;
        if (isNull(o.price) || o.tif == TimeInForce.IMMEDIATE_OR_CANCEL || o.tif == TimeInForce.FILL_OR_KILL)
            end(o, OrderStatus.CANCELED, "Remaining quantity cancelled", null);
        else
            rest(b, o);
    }

    /** Takes the crossing entries of the other side at their prices; dry: only counts. Returns what is left. */
    private long match(Book b, Order a, boolean dry) {
        long left = a.open;
        TreeSet<Order> side = b.side(!a.buy);
        for (Order r = side.isEmpty() ? null : side.first(); r != null && isPositive(left); r = side.higher(r)) {
            if (!isNull(a.price) && Decimal64Utils.compareTo(r.price, a.price) * (a.buy ? 1 : -1) > 0)
                break;
            int f = filter(a, r);
            if (f == SKIP)
                continue;
            if (f == STOP) {
                if (!dry)
                    end(a, OrderStatus.CANCELED, "Self Trading Attempt", null);
                return left;
            }
            long q = min(left, r.open);
            left = subtract(left, q);
            if (dry)
                continue;
            fill(r, q, r.price, a, false);
            fill(a, q, r.price, r, true);
            boolean traded = publishes(a) && publishes(r); // the trade entry executes r for the L3 output's readers
            if (traded) {
                TradeEntry t = new TradeEntry();
                t.setPrice(r.price);
                t.setSize(q);
                t.setExchangeId(b.exchangeId);
                t.setSide(a.buy ? AggressorSide.BUY : AggressorSide.SELL);
                t.setMatchId(String.valueOf(++matchId));
                t.setBuyerOrderId(a.buy ? null : r.quoteId);
                t.setSellerOrderId(a.buy ? r.quoteId : null);
                t.setTradeType(TradeType.REGULAR_TRADE);
                entries.add(t);
            }
            if (isZero(r.open))
                unbook(r, !traded);
            else if (!traded)
                changed(b, r, QuoteUpdateAction.MODIFY);
        }
        return left;
    }

    private void fill(Order o, long q, long price, Order other, boolean aggressor) {
        o.open = subtract(o.open, q);
        if (!o.client)
            return;
        long executed = add(o.executed, q);
        o.avgPrice = isZero(o.executed) ? price : divide(add(multiply(o.avgPrice, o.executed), multiply(price, q)), executed);
        o.executed = executed;
        OrderTradeReportEvent e = event(new OrderTradeReportEvent(), o,
                isZero(o.open) ? OrderStatus.COMPLETELY_FILLED : OrderStatus.PARTIALLY_FILLED);
        e.setTradePrice(price);
        e.setTradeQuantity(q);
        e.setAggressorSide(aggressor ? AggressorIndicator.ORDER_INITIATOR_IS_AGGRESSOR : AggressorIndicator.ORDER_INITIATOR_IS_PASSIVE);
        e.setCounterPartyOrderId(other.id);
        e.setCounterPartySourceId(other.client ? other.sourceId : Long.MIN_VALUE);
        e.setInstrumentType(o.instrumentType);
        send(e);
        if (isZero(o.open))
            finish(o);
    }

    private void rest(Book b, Order o) {
        o.seq = ++sequence;
        o.quoteId = o.client ? "Q" + o.seq : o.id;
        o.book = b;
        b.side(o.buy).add(o);
        if (!o.client)
            b.quotes.put(o.id, o);
        changed(b, o, null);
    }

    private void unbook(Order o) {
        unbook(o, true);
    }

    /** Out of its book (or out of the waiting stop orders); report: with an L3 delete. */
    private void unbook(Order o, boolean report) {
        Book b = o.book;
        if (b == null) {
            stops.remove(o);
            return;
        }
        b.side(o.buy).remove(o);
        if (!o.client)
            b.quotes.remove(o.id);
        o.book = null;
        if (report)
            changed(b, o, QuoteUpdateAction.CANCEL);
    }

    /** Cancels or expires an active order. */
    private void end(Order o, OrderStatus status, CharSequence reason, CharSequence requestId) {
        unbook(o);
        o.open = ZERO;
        OrderCancelEvent e = event(new OrderCancelEvent(), o, status);
        e.setReason(text(reason));
        e.setRequestId(text(requestId));
        send(e);
        finish(o);
    }

    private void finish(Order o) {
        o.active = false;
        orders.remove(key(o));
        unschedule(o);
    }

    private void schedule(Order o) {
        if (o.tif == TimeInForce.GOOD_TILL_DATE && o.expireTime != Long.MIN_VALUE)
            o.breakPoint = timeProvider.addBreakPoint(o.expireTime, o, pair -> {
                o.breakPoint = 0;
                if (o.active) {
                    end(o, OrderStatus.EXPIRED, "Order expired", null);
                    settle();
                }
            }, 0);
    }

    private void unschedule(Order o) {
        if (o.breakPoint != 0)
            timeProvider.deleteBreakPoint(o.breakPoint);
        o.breakPoint = 0;
    }

    /** L3 change of an entry: null action = insert. */
    private void changed(Book b, Order o, QuoteUpdateAction action) {
        if (!publishes(o))
            return;
        QuoteEntry e;
        if (action == null) {
            L3EntryNew n = new L3EntryNew();
            n.setQuoteId(o.quoteId);
            n.setInsertType(InsertType.ADD_BACK);
            e = n;
        } else {
            L3EntryUpdate u = new L3EntryUpdate();
            u.setQuoteId(o.quoteId);
            u.setAction(action);
            e = u;
        }
        e.setPrice(o.price);
        e.setSize(o.open);
        e.setSide(o.buy ? QuoteSide.BID : QuoteSide.ASK);
        e.setNumberOfOrders(1);
        e.setExchangeId(b.exchangeId);
        entries.add(e);
    }

    private void flush() {
        if (entries.isEmpty())
            return;
        PackageHeader p = new PackageHeader();
        p.setSymbol(symbol);
        p.setInstrumentType(instrumentType);
        p.setTimeStampMs(timeProvider.getCurrentTime());
        p.setSourceId(sourceId);
        p.setPackageType(PackageType.INCREMENTAL_UPDATE);
        p.setEntries(entries);
        entries = new ObjectArrayList<>();
        for (Consumer<PackageHeaderInfo> l : dataListeners)
            l.accept(p);
    }

    private String check(Order o) {
        if (o.id == null || o.side == null || o.type == null)
            return "Order id, side and order type are required";
        if (isNull(o.quantity) || !isPositive(o.quantity))
            return "Quantity must be positive";
        if ((o.type == OrderType.LIMIT || o.type == OrderType.STOP_LIMIT) && isNull(o.price))
            return "Limit price is required";
        if ((o.type == OrderType.STOP || o.type == OrderType.STOP_LIMIT) && isNull(o.stopPrice))
            return "Stop price is required";
        if (eligible != null && eligible.stream().noneMatch(p -> p.getFirst() == o.type && p.getSecond() == o.tif))
            return "Order type " + o.type + " with time in force " + o.tif + " is not eligible";
        return null;
    }

    private Order order(OrderRequestInterface r) {
        Order o = new Order();
        o.client = true;
        o.id = text(r.getOrderId());
        o.sourceId = r.getSourceId();
        o.destinationId = r.getDestinationId();
        o.exchangeId = r.getExchangeId();
        o.instrumentType = r.getInstrumentType() != null ? r.getInstrumentType() : instrumentType;
        if (r instanceof OrderEntryRequestInterface) {
            OrderEntryRequestInterface e = (OrderEntryRequestInterface) r;
            o.side = e.getSide();
            o.buy = o.side == Side.BUY;
            o.type = e.getOrderType();
            o.tif = e.getTimeInForce() != null ? e.getTimeInForce() : TimeInForce.DAY;
            o.price = o.type == OrderType.LIMIT || o.type == OrderType.STOP_LIMIT ? e.getLimitPrice() : NULL;
            o.stopPrice = e.getStopPrice();
            o.quantity = o.open = e.getQuantity();
            o.expireTime = e.getExpireTime();
            o.attributes = copyAttributes(e.getAttributes());
        }
        return o;
    }

    private ObjectList<CustomAttributeInfo> copyAttributes(ObjectList<CustomAttributeInfo> from) {
        ObjectArrayList<CustomAttributeInfo> to = new ObjectArrayList<>();
        for (int i = 0; from != null && copiedAttributes != null && i < from.size(); i++)
            for (int k = 0; k < copiedAttributes.size(); k++)
                if (copiedAttributes.get(k) == from.get(i).getKey()) {
                    CustomAttribute a = new CustomAttribute();
                    a.setKey(from.get(i).getKey());
                    a.setValue(text(from.get(i).getValue()));
                    to.add(a);
                }
        return to.isEmpty() ? null : to;
    }

    private <E extends OrderEvent> E event(E e, Order o, OrderStatus status) {
        e.setSourceId(sourceId != Long.MIN_VALUE ? sourceId : o.destinationId != Long.MIN_VALUE ? o.destinationId : o.exchangeId);
        e.setDestinationId(o.sourceId);
        e.setOrderId(o.id);
        e.setSymbol(symbol);
        e.setExchangeId(o.exchangeId);
        e.setSide(o.side);
        e.setOrderStatus(status);
        e.setTimeStampMs(timeProvider.getCurrentTime());
        e.setRemainingQuantity(o.open);
        e.setCumulativeQuantity(o.executed);
        e.setAveragePrice(o.avgPrice);
        e.setAttributes(o.attributes);
        return e;
    }

    private void send(OrderEvent e) {
        if (!historical)
            for (Consumer<OrderEventInfo> l : eventListeners)
                l.accept(e);
    }

    private static OrderStatus status(Order o) {
        return o == null ? null : isZero(o.executed) ? OrderStatus.NEW : OrderStatus.PARTIALLY_FILLED;
    }

    private static String key(Order o) {
        return o.sourceId + ":" + o.id;
    }

    private static String text(CharSequence s) {
        return s == null ? null : s.toString();
    }
}

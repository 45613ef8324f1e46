/*
 * Bridges an order management flow to QuoteFlow order gateways in both directions. Order requests
 * are translated into reusable QuoteFlow request objects and sent to a gateway picked per symbol
 * and instrument type, while gateway events come back through eventConsumer and are copied into
 * preallocated mutable OMS events. Routing depends on nodeStatus: while it is not LEADER, requests
 * and OMS events go to the bootstrap helper and gateway events are dropped, and the switch to
 * LEADER replays the instrument snapshot before the helper is cleared. Instrument updates fill a
 * per-symbol fee cache. Request objects, events, text buffers and attribute lists are single
 * shared instances that each call overwrites.
 */
package lansaren.ember.quoteflow.common;

import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.anvil.message.MutableShutdownResponse;
import lansaren.anvil.message.NodeStatus;
import lansaren.anvil.message.NodeStatusEvent;
import lansaren.anvil.message.ShutdownRequest;
import lansaren.anvil.service.AbstractService;
import lansaren.anvil.service.ServiceWorkerAware;
import lansaren.anvil.util.AsciiStringBuilder;
import lansaren.anvil.util.CharSequenceUtil;
import lansaren.anvil.util.ObjectPool;
import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.annotation.Timestamp;
import lansaren.anvil.util.clock.EpochClock;
import lansaren.anvil.util.timer.FIFOExclusiveTimer;
import lansaren.anvil.util.timer.Timer;
import lansaren.ember.message.risk.KillSwitchEvent;
import lansaren.ember.message.smd.BondUpdate;
import lansaren.ember.message.smd.CfdUpdate;
import lansaren.ember.message.smd.CurrencyUpdate;
import lansaren.ember.message.smd.CustomInstrumentUpdate;
import lansaren.ember.message.smd.EquityUpdate;
import lansaren.ember.message.smd.EtfUpdate;
import lansaren.ember.message.smd.FutureUpdate;
import lansaren.ember.message.smd.IndexUpdate;
import lansaren.ember.message.smd.InstrumentAttribute;
import lansaren.ember.message.smd.InstrumentUpdate;
import lansaren.ember.message.smd.OptionUpdate;
import lansaren.ember.message.smd.SyntheticUpdate;
import lansaren.ember.message.trade.MutableCustomAttribute;
import lansaren.ember.message.trade.MutableOrderCancelEvent;
import lansaren.ember.message.trade.MutableOrderCancelRejectEvent;
import lansaren.ember.message.trade.MutableOrderEvent;
import lansaren.ember.message.trade.MutableOrderNewEvent;
import lansaren.ember.message.trade.MutableOrderPendingCancelEvent;
import lansaren.ember.message.trade.MutableOrderPendingNewEvent;
import lansaren.ember.message.trade.MutableOrderPendingReplaceEvent;
import lansaren.ember.message.trade.MutableOrderRejectEvent;
import lansaren.ember.message.trade.MutableOrderReplaceEvent;
import lansaren.ember.message.trade.MutableOrderReplaceRejectEvent;
import lansaren.ember.message.trade.MutableOrderRestateEvent;
import lansaren.ember.message.trade.MutableOrderTradeReportEvent;
import lansaren.ember.message.trade.OrderCancelEvent;
import lansaren.ember.message.trade.OrderCancelRejectEvent;
import lansaren.ember.message.trade.OrderEntryRequest;
import lansaren.ember.message.trade.OrderNewEvent;
import lansaren.ember.message.trade.OrderPendingCancelEvent;
import lansaren.ember.message.trade.OrderPendingReplaceEvent;
import lansaren.ember.message.trade.OrderRejectEvent;
import lansaren.ember.message.trade.OrderReplaceEvent;
import lansaren.ember.message.trade.OrderReplaceRejectEvent;
import lansaren.ember.message.trade.OrderRequest;
import lansaren.ember.message.trade.OrderRestateEvent;
import lansaren.ember.message.trade.OrderStatus;
import lansaren.ember.message.trade.OrderStatusEvent;
import lansaren.ember.message.trade.OrderStatusRequest;
import lansaren.ember.message.trade.OrderTradeCancelEvent;
import lansaren.ember.message.trade.OrderTradeCorrectEvent;
import lansaren.ember.message.trade.OrderTradeReportEvent;
import lansaren.ember.message.trade.SessionStatusEvent;
import lansaren.ember.message.trade.oms.BinaryMessage;
import lansaren.ember.service.OrderEventHandler;
import lansaren.ember.service.algorithm.Algorithm;
import lansaren.ember.service.algorithm.AlgorithmContext;
import lansaren.ember.service.fees.ExchangeFeesProvider;
import lansaren.ember.service.oms.TradingUtils;
import lansaren.ember.service.oms.cache.OrdersCacheSettings;
import lansaren.ember.service.valid.InvalidOrderException;
import lansaren.ember.util.CharSeqCounter;
import lansaren.gflog.Log;
import lansaren.qsrv.hf.pub.InstrumentType;
import lansaren.quoteflow.trading.interfaces.OrderGateway;
import lansaren.timebase.api.messages.trade.AggressorIndicator;
import lansaren.timebase.api.messages.trade.CustomAttribute;
import lansaren.timebase.api.messages.trade.CustomAttributeInfo;
import lansaren.timebase.api.messages.trade.CustomAttributeInterface;
import lansaren.timebase.api.messages.trade.OrderCancelEventInfo;
import lansaren.timebase.api.messages.trade.OrderCancelRejectEventInfo;
import lansaren.timebase.api.messages.trade.OrderCancelRequest;
import lansaren.timebase.api.messages.trade.OrderCancelRequestInterface;
import lansaren.timebase.api.messages.trade.OrderEntryRequestInterface;
import lansaren.timebase.api.messages.trade.OrderEventInfo;
import lansaren.timebase.api.messages.trade.OrderNewEventInfo;
import lansaren.timebase.api.messages.trade.OrderNewRequest;
import lansaren.timebase.api.messages.trade.OrderNewRequestInterface;
import lansaren.timebase.api.messages.trade.OrderPendingCancelEventInfo;
import lansaren.timebase.api.messages.trade.OrderPendingNewEventInfo;
import lansaren.timebase.api.messages.trade.OrderPendingReplaceEventInfo;
import lansaren.timebase.api.messages.trade.OrderRejectEventInfo;
import lansaren.timebase.api.messages.trade.OrderReplaceEventInfo;
import lansaren.timebase.api.messages.trade.OrderReplaceRejectEventInfo;
import lansaren.timebase.api.messages.trade.OrderReplaceRequest;
import lansaren.timebase.api.messages.trade.OrderReplaceRequestInterface;
import lansaren.timebase.api.messages.trade.OrderRestateEventInfo;
import lansaren.timebase.api.messages.trade.OrderTradeReportEventInfo;
import lansaren.timebase.api.messages.trade.OrderType;
import lansaren.timebase.api.messages.trade.Side;
import lansaren.util.collections.generated.ObjectArrayList;
import lansaren.util.collections.generated.ObjectList;

import rtmath.containers.AlphanumericUtils;
import rtmath.containers.BinaryArray;
import rtmath.containers.CharSequenceUtils;
import rtmath.containers.MutableString;
import rtmath.containers.ObjToObjHashMap;
import rtmath.containers.generated.LongLongPair;
import rtmath.containers.interfaces.Consumer;
import rtmath.containers.interfaces.TimeProvider;

/**
 * Base adapter between the ember order flow and QuoteFlow order gateways. While leader, it
 * translates OMS order requests into QuoteFlow requests and translates gateway events back into
 * OMS events. While not leader, requests and OMS events go to a bootstrap helper and gateway
 * events are dropped. It also caches maker and taker commissions per symbol and exchange from instrument
 * updates. Subclasses supply the gateways, the exchange id and the fee lookups.
 */
public abstract class QuoteFlowAdapter extends
    AbstractService implements Algorithm, ServiceWorkerAware
{
    /**
     * Capacity given to the AsciiStringBuilder buffers that hold event ids, order ids, original
     * order ids and the cancel request id.
     */
    private static final int ID_LENGTH = 32;
    /**
     * Capacity of reasonBuffer, the one buffer that every copied event with a reason points at.
     */
    private static final int REASON_LENGTH = 128;
    /**
     * Capacity of tradeEventIdBuffer, which holds event ids supplied by the gateway on trade
     * reports.
     */
    private static final int TRADE_EVENT_ID_LENGTH = 32;

    protected final Log                                logger;
    /**
     * Lambda that hands each gateway event to processSimulatorEvent. Events that arrive while this
     * node is not leader are dropped there.
     */
    protected final Consumer<OrderEventInfo> eventConsumer = info -> processSimulatorEvent(info);

    /**
     * One list reused for the attributes of every translated OMS event. Each copy releases its
     * previous contents back to emberAttrs and refills it, so an event's attribute list is valid
     * only until the next event is translated.
     */
    private final ObjectArrayList<lansaren.ember.message.trade.CustomAttribute>         customEventAttributes = new ObjectArrayList<>(4);
    /**
     * One list reused for the attributes of every outgoing QuoteFlow request. Its contents are
     * released to quoteFlowAttrs and rebuilt on each request that carries attributes.
     */
    private final ObjectArrayList<CustomAttributeInfo>     customRequestAttributes = new ObjectArrayList<>(4);
    /**
     * Pool that backs customEventAttributes. Borrowed items are cast to MutableCustomAttribute,
     * which matches the pool's factory.
     */
    private final ObjectPool<lansaren.ember.message.trade.CustomAttribute>          emberAttrs = new ObjectPool<>(16, MutableCustomAttribute::new);
    /**
     * Pool that backs customRequestAttributes. Its factory creates CustomAttribute objects, which
     * are later cast to CustomAttributeInterface.
     */
    private final ObjectPool<CustomAttributeInfo>      quoteFlowAttrs = new ObjectPool<>(16, CustomAttribute::new);

    /**
     * Source of event ids for locally built rejects, for cancelOrder, and for each event copied
     * from the gateway. A trade report's id can still be replaced by one the gateway supplied.
     */
    private final CharSeqCounter eventIdSequence = new CharSeqCounter();
    /**
     * OMS handler taken from the context. Every translated or locally built event is passed to it
     * synchronously.
     */
    protected final OrderEventHandler eventsConsumer;

    /**
     * Reused for each new order. Unlike replaceRequest, it is not reset before it is filled, so
     * only the fields set explicitly are refreshed per request.
     */
    private final OrderNewRequestInterface                   orderNewRequest             = new OrderNewRequest();
    /**
     * Reused for each replace. handleOrderReplaceRequest calls reset on it before filling any
     * field.
     */
    private final OrderReplaceRequestInterface               replaceRequest          = new OrderReplaceRequest();
    /**
     * Reused for each cancel request and never reset. Every field that handleOrderCancelRequest
     * sets is overwritten on each call.
     */
    private final OrderCancelRequestInterface                cancelRequest               = new OrderCancelRequest();

    /**
     * Preallocated events, one instance per event type. Each copy or reject builder overwrites the
     * same object before handing it to eventsConsumer, so the OMS sees the same instance again on
     * the next event of that type.
     */
    private final MutableOrderNewEvent                         ackEvent;
    private final MutableOrderPendingNewEvent          pendingNewEvent;
    private final MutableOrderCancelEvent                      cancelledEvent;
    private final MutableOrderRejectEvent                      rejectEvent;
    private final MutableOrderCancelRejectEvent            cancelRejectEvent;
    private final MutableOrderPendingCancelEvent       cancelPendingEvent;
    private final MutableOrderTradeReportEvent                 tradeEvent;
    private final MutableOrderReplaceRejectEvent       replaceRejectEvent;
    private final MutableOrderPendingReplaceEvent  replacePendingEvent;
    private final MutableOrderReplaceEvent                     replaceEvent;
    private final MutableOrderRestateEvent                     restateEvent;

    protected boolean isLocal                       = true;
    /**
     * Maker and taker commission per "<symbol>.<exchange>", as the first and second of the pair, in Decimal64
     * form; NaN when the instrument did not carry that attribute.
     */
    protected ObjToObjHashMap<MutableString, LongLongPair> feesFromSecurities = new ObjToObjHashMap<>(null);
    protected ObjToObjHashMap<MutableString, LongLongPair> feesFromRemoteMaster = new ObjToObjHashMap<>(null);
    /**
     * Reused lookup key for the fee maps. Because it is mutated on every update, inserts store a
     * separate copy of it.
     */
    protected MutableString symbolForSearch = new MutableString();
    protected MutableString exchangeForSearch = new MutableString();

    protected final L3ConverterSettings l3ConverterSettings;
    protected final EpochClock                         clock;
    /**
     * Timer driven from doLast at the clock's time. timeProvider is built on it as well.
     */
    protected final FIFOExclusiveTimer timer = new FIFOExclusiveTimer();
    protected final TimeProvider                       timeProvider;
    protected final ExchangeFeesProvider               feeScheduleLookup;

    /**
     * Collects requests and OMS events while this node is not leader. It is handed to onNodeLeader
     * when leadership starts and then cleared.
     */
    private final QuoteFlowBootstrapHelper             bootstrapHelper;

    /**
     * Starts at BOOTSTRAP, so requests go to the bootstrap helper until a NodeStatusEvent reports
     * LEADER.
     */
    private NodeStatus                                 nodeStatus = NodeStatus.BOOTSTRAP;

    /**
     * Shared buffers that copied events point at instead of owning their own. Filling reasonBuffer
     * for one event type therefore changes the reason seen through any other event instance that
     * still references it.
     */
    private final AsciiStringBuilder cancelRequestIdBuffer = new AsciiStringBuilder(ID_LENGTH);
    private final AsciiStringBuilder reasonBuffer = new AsciiStringBuilder(REASON_LENGTH);
    private final AsciiStringBuilder tradeEventIdBuffer = new AsciiStringBuilder(TRADE_EVENT_ID_LENGTH);
    protected final AlgorithmContext                       context;

    /**
     * Pulls the clock, OMS handler, fee provider and logger from the context. It then preallocates
     * each event and installs the text buffers that copy() needs as destinations.
     */
    public QuoteFlowAdapter(
        AlgorithmContext                     context,
        L3ConverterSettings l3ConverterSettings
    )
    {
        super(context.getId(), context.getName());

        this.context = context;
        this.logger = context.getLogger();
        this.l3ConverterSettings = l3ConverterSettings;
        this.eventsConsumer = context.getOMS();
        this.clock = context.getClock();
        this.timeProvider = new TimeProviderAdapter(timer, clock);
        this.feeScheduleLookup = context.getExchangeFeesProvider();
        // The helper gets default orders cache settings. It is the only place where requests are
        // kept while the node is not leader.
        this.bootstrapHelper = new QuoteFlowBootstrapHelper(context, OrdersCacheSettings.makeDefault());

        // Order events
        this.cancelledEvent = new MutableOrderCancelEvent();
        allocateCommonTextFields(cancelledEvent);

        this.cancelRejectEvent = new MutableOrderCancelRejectEvent();
        allocateCommonTextFields(cancelRejectEvent);


        this.cancelPendingEvent = new MutableOrderPendingCancelEvent();
        allocateCommonTextFields(cancelPendingEvent);

        this.ackEvent = new MutableOrderNewEvent();
        allocateCommonTextFields(ackEvent);

        this.pendingNewEvent = new MutableOrderPendingNewEvent();
        allocateCommonTextFields(pendingNewEvent);

        this.rejectEvent = new MutableOrderRejectEvent();
        allocateCommonTextFields(rejectEvent);

        this.tradeEvent = new MutableOrderTradeReportEvent();
        allocateCommonTextFields(tradeEvent);

        this.replacePendingEvent = new MutableOrderPendingReplaceEvent();
        allocateCommonTextFields(replacePendingEvent);
        // The three replace-related events also need an original order id buffer, because their
        // copy methods write into getOriginalOrderId().
        replacePendingEvent.setOriginalOrderId(new AsciiStringBuilder(ID_LENGTH));

        this.replaceRejectEvent = new MutableOrderReplaceRejectEvent();
        allocateCommonTextFields(replaceRejectEvent);
        replaceRejectEvent.setOriginalOrderId(new AsciiStringBuilder(ID_LENGTH));

        this.replaceEvent = new MutableOrderReplaceEvent();
        allocateCommonTextFields(replaceEvent);
        replaceEvent.setOriginalOrderId(new AsciiStringBuilder(ID_LENGTH));

        this.restateEvent = new MutableOrderRestateEvent();
        allocateCommonTextFields(restateEvent);
    }

    /**
     * Installs AsciiStringBuilder buffers for the event and order ids, because copy() accepts only
     * AsciiStringBuilder or BinaryArray destinations and throws on anything else. It also stamps
     * this service's id as the event source.
     */
    private void allocateCommonTextFields(MutableOrderEvent e) {
        e.setEventId(new AsciiStringBuilder(ID_LENGTH));
        e.setOrderId(new AsciiStringBuilder(ID_LENGTH));
        e.setSourceId(getId());
    }

    /**
     * Subclass hook that returns the gateway for a symbol and QuoteFlow instrument type. Each
     * request handler calls it after the request has been fully filled.
     */
    protected abstract OrderGateway getOrCreateGateway(
        CharSequence symbol,
        InstrumentType instrumentType
    );

    /**
     * Fires timer tasks at the clock's current time and returns the timer's result. The workDone
     * argument is not used.
     */
    public int doLast(int workDone) {
        return timer.execute(getCurrentTime(), 32);
    }

    protected final Timer getTimer() {
        return timer;
    }

    /**
     * Clock time used to timestamp locally built rejects and synthetic cancels.
     */
    @Timestamp
    protected final long getCurrentTime() {
        return clock.time();
    }

    /**
     * Detects the transition into LEADER, lets the helper see the event, and on the transition
     * runs onNodeLeader and then clears the helper. For example, BOOTSTRAP to LEADER triggers the
     * replay, while a second LEADER event gives false and does nothing more.
     */
    public void onNodeStatusEvent(NodeStatusEvent event) {
        // This must be computed before nodeStatus is overwritten on the next line. Otherwise the
        // previous status would already read LEADER and the transition would never be seen.
        boolean weBecameLeader = nodeStatus != NodeStatus.LEADER && event.getNodeStatus() == NodeStatus.LEADER;

        nodeStatus = event.getNodeStatus();

        bootstrapHelper.onNodeStatusEvent(event);

        if (weBecameLeader) {
            // onNodeLeader receives the helper while it still holds the collected state.
            // clearAndRelease runs only afterwards.
            onNodeLeader(bootstrapHelper);
            bootstrapHelper.clearAndRelease();
        }
    }

    /**
     * Default leader start-up feeds the instrument snapshot back through this adapter's update
     * methods, which refills the fee cache. An override that skips this call loses that refill.
     */
    protected void onNodeLeader(QuoteFlowBootstrapHelper bootstrapHelper) {
        context.getInstrumentSnapshot().forEach(this);
    }

    protected final boolean isLeader() {
        return nodeStatus == NodeStatus.LEADER;
    }

    /**
     * Answers at once with a response that carries only this service's id. No gateway or timer
     * work is stopped here.
     */
    public void onShutdownRequest(ShutdownRequest request) {
        MutableShutdownResponse response = new MutableShutdownResponse();
        response.setServiceId(this.id);
        context.getShutdownResponseHandler().onShutdownResponse(response);
    }

    /**
     * Any Throwable from translation or sending becomes a reject to the OMS, but only when this
     * node is leader at catch time. Failures inside the bootstrap helper while not leader are
     * swallowed without a reply.
     */
    public final void onNewOrderRequest(lansaren.ember.message.trade.OrderNewRequest src) {
        try {
            if (isLeader()) {
                handleNewOrderRequest(src);
            } else {
                bootstrapHelper.onNewOrderRequest(src);
            }
        } catch (Throwable e) {
            if (isLeader()) {
                handleNewOrderException(src, e);
            }
        }
    }

    /**
     * Builds a new order request from a QuoteFlowOrder's restated type and working order instead
     * of from an OMS request. It fills the request but neither copies attributes nor sends it. The
     * destination id is this adapter's name packed as an alphanumeric long.
     */
    protected void fillOrderNewRequest(
        OrderNewRequestInterface orderNewRequest,
        QuoteFlowOrder quoteFlowOrder
    )
    {

        // Prices that do not belong to the chosen type are nullified, so values left in the reused
        // request cannot leak across orders. For example, STOP sets only the stop price.
        switch (quoteFlowOrder.getRestatedOrderType()) {
            case MARKET:
                orderNewRequest.setOrderType(OrderType.MARKET);
                orderNewRequest.nullifyLimitPrice();
                orderNewRequest.nullifyStopPrice();
                break;
            case LIMIT:
                orderNewRequest.setOrderType(OrderType.LIMIT);
                orderNewRequest.setLimitPrice(quoteFlowOrder.getWorkingOrder().getLimitPrice());
                orderNewRequest.nullifyStopPrice();
                break;
            case STOP:
                orderNewRequest.setOrderType(OrderType.STOP);
                orderNewRequest.nullifyLimitPrice();
                orderNewRequest.setStopPrice(quoteFlowOrder.getWorkingOrder().getStopPrice());
                break;
            case STOP_LIMIT:
                orderNewRequest.setOrderType(OrderType.STOP_LIMIT);
                orderNewRequest.setLimitPrice(quoteFlowOrder.getWorkingOrder().getLimitPrice());
                orderNewRequest.setStopPrice(quoteFlowOrder.getWorkingOrder().getStopPrice());
                break;
            default:
                throw new InvalidOrderException("Unsupported order type: " + quoteFlowOrder.getRestatedOrderType());
        }

        orderNewRequest.setSourceId(quoteFlowOrder.getSourceId());
        orderNewRequest.setOrderId(quoteFlowOrder.getWorkingOrderId());
        orderNewRequest.setSide(convert(quoteFlowOrder.getSide()));
        orderNewRequest.setQuantity(quoteFlowOrder.getWorkingQuantity());
        orderNewRequest.setSymbol(quoteFlowOrder.getSymbol());

        orderNewRequest.setTimeInForce(convert(quoteFlowOrder.getWorkingOrder().getTimeInForce()));
        orderNewRequest.setDestinationId(AlphanumericUtils.toAlphanumericUInt64(name));
        orderNewRequest.setExchangeId(quoteFlowOrder.getExchangeId());
        orderNewRequest.setTraderId(quoteFlowOrder.getTraderId());
        orderNewRequest.setTimeStampMs(quoteFlowOrder.getWorkingOrder().getTimestamp());

        if (quoteFlowOrder.getInstrumentType() != null)
            orderNewRequest.setInstrumentType(convert(quoteFlowOrder.getInstrumentType()));
        else
            orderNewRequest.nullifyInstrumentType();

        // Unlike handleNewOrderRequest, this sets the expire time for GOOD_TILL_DATE without
        // checking whether the working order has one.
        if (quoteFlowOrder.getWorkingOrder().getTimeInForce() == lansaren.ember.message.trade.TimeInForce.GOOD_TILL_DATE)
            orderNewRequest.setExpireTime(quoteFlowOrder.getWorkingOrder().getExpireTime());
        else
            orderNewRequest.nullifyExpireTime();
    }

    /**
     * Translates an OMS new order into the shared orderNewRequest and sends it. An unsupported
     * order type, time in force or side throws InvalidOrderException before anything is sent, and
     * onNewOrderRequest turns that into a reject.
     */
    protected void handleNewOrderRequest(lansaren.ember.message.trade.OrderNewRequest src) {
        assert isLeader();

        OrderNewRequestInterface dst = orderNewRequest;

        // Maps the order type and keeps exactly the prices that the type uses. For example, LIMIT
        // at price p sets the limit to p and clears the stop, while MARKET clears both prices.
        switch (src.getOrderType()) {
            case MARKET:
                dst.setOrderType(OrderType.MARKET);
                dst.nullifyLimitPrice();
                dst.nullifyStopPrice();
                break;
            case LIMIT:
                dst.setOrderType(OrderType.LIMIT);
                dst.setLimitPrice(src.getLimitPrice());
                dst.nullifyStopPrice();
                break;
            case STOP:
                dst.setOrderType(OrderType.STOP);
                dst.nullifyLimitPrice();
                dst.setStopPrice(src.getStopPrice());
                break;
            case STOP_LIMIT:
                dst.setOrderType(OrderType.STOP_LIMIT);
                dst.setLimitPrice(src.getLimitPrice());
                dst.setStopPrice(src.getStopPrice());
                break;
            default:
                throw new InvalidOrderException("Unsupported order type: " + src.getOrderType());
        }

        dst.setSourceId(src.getSourceId());
        dst.setOrderId(src.getOrderId());
        dst.setSide(convert(src.getSide()));
        dst.setQuantity(src.getQuantity());
        dst.setSymbol(src.getSymbol());
        // A null time in force is sent as DAY by convert.
        dst.setTimeInForce(convert(src.getTimeInForce()));
        dst.setDestinationId(src.getDestinationId());
        // The exchange comes from the subclass's getExchange, not straight from the request.
        dst.setExchangeId(getExchange(src));
        dst.setTraderId(src.getTraderId());

        dst.setTimeStampMs(src.getTimestamp());

        // The QuoteFlow instrument type is set only when the request carries one. This value is
        // also what getOrCreateGateway receives.
        if (src.hasInstrumentType()) {
            dst.setInstrumentType(convert(src.getInstrumentType()));
        } else {
            dst.nullifyInstrumentType();
        }

        // The expire time is forwarded only when the order is GOOD_TILL_DATE and actually has one.
        // In every other case it is cleared, so a previous order's expiry cannot carry over.
        if (src.getTimeInForce() == lansaren.ember.message.trade.TimeInForce.GOOD_TILL_DATE &&
                src.hasExpireTime())
        {
            dst.setExpireTime(src.getExpireTime());
        } else {
            dst.nullifyExpireTime();
        }

        copyRequestAttributes(src, dst);

        getOrCreateGateway(src.getSymbol(), dst.getInstrumentType()).sendRequest(dst);
    }

    /**
     * Builds a reject into the shared rejectEvent with source and destination swapped, so it goes
     * back to the requester. Cumulative quantity, average price and remaining quantity are zero
     * and the status is REJECTED. For example, an exception with message M gives reason M, while a
     * NullPointerException with no message gives reason NullPointerException.
     */
    private void handleNewOrderException(
        lansaren.ember.message.trade.OrderNewRequest src,
        Throwable e
    )
    {
        rejectEvent.setSourceId(src.getDestinationId());
        rejectEvent.setDestinationId(src.getSourceId());
        rejectEvent.setInstrumentType(src.getInstrumentType());
        rejectEvent.setSide(src.getSide());
        rejectEvent.setSymbol(src.getSymbol());
        rejectEvent.setReason(formatRejectionReason(e));
        rejectEvent.setExchangeId(src.getExchangeId());

        copy(src.getOrderId(), rejectEvent.getOrderId());

        rejectEvent.setQuantity(src.getQuantity());
        rejectEvent.setMinQuantity(src.getMinQuantity());
        rejectEvent.setDisplayQuantity(src.getDisplayQuantity());

        rejectEvent.setCumulativeQuantity(Decimal64Utils.ZERO);
        rejectEvent.setAveragePrice(Decimal64Utils.ZERO);
        rejectEvent.setRemainingQuantity(Decimal64Utils.ZERO);

        rejectEvent.setEventId(eventIdSequence.next());
        rejectEvent.setTimestamp(getCurrentTime());
        rejectEvent.setOrderStatus(lansaren.ember.message.trade.OrderStatus.REJECTED);

        rejectEvent.setOrderType(src.getOrderType());
        rejectEvent.setTimeInForce(src.getTimeInForce());

        eventsConsumer.onOrderRejectEvent(rejectEvent);
    }

    /**
     * Same routing and exception policy as onNewOrderRequest, but for replaces.
     */
    public final void onReplaceOrderRequest(lansaren.ember.message.trade.OrderReplaceRequest src) {
        try {
            if (isLeader()) {
                handleOrderReplaceRequest(src);
            } else {
                bootstrapHelper.onReplaceOrderRequest(src);
            }
        } catch (Throwable e) {
            if (isLeader()) {
                handleReplaceOrderException(src, e);
            }
        }
    }

    /**
     * Translates an OMS replace into replaceRequest. It carries the original and external order
     * ids on top of the fields that a new order uses.
     */
    protected void handleOrderReplaceRequest(lansaren.ember.message.trade.OrderReplaceRequest src) {
        assert isLeader();

        OrderReplaceRequestInterface dst = replaceRequest;

        // Clears values left from the previous replace before any field is set.
        dst.reset();

        switch (src.getOrderType()) {
            case MARKET:
                dst.setOrderType(OrderType.MARKET);
                dst.nullifyLimitPrice();
                dst.nullifyStopPrice();
                break;
            case LIMIT:
                dst.setOrderType(OrderType.LIMIT);
                dst.setLimitPrice(src.getLimitPrice());
                dst.nullifyStopPrice();
                break;
            case STOP:
                dst.setOrderType(OrderType.STOP);
                dst.nullifyLimitPrice();
                dst.setStopPrice(src.getStopPrice());
                break;
            case STOP_LIMIT:
                dst.setOrderType(OrderType.STOP_LIMIT);
                dst.setLimitPrice(src.getLimitPrice());
                dst.setStopPrice(src.getStopPrice());
                break;
            default:
                throw new InvalidOrderException("Unsupported order type: " + src.getOrderType());
        }

        dst.setSourceId(src.getSourceId());
        dst.setOrderId(src.getOrderId());
        dst.setOriginalOrderId(src.getOriginalOrderId());
        dst.setExternalOrderId(src.getExternalOrderId());
        dst.setSide(convert(src.getSide()));
        dst.setQuantity(src.getQuantity());
        dst.setSymbol(src.getSymbol());
        dst.setTimeInForce(convert(src.getTimeInForce()));
        dst.setDestinationId(src.getDestinationId());
        dst.setExchangeId(getExchange(src));
        dst.setTraderId(src.getTraderId());

        dst.setTimeStampMs(src.getTimestamp());

        if (src.hasInstrumentType()) {
            dst.setInstrumentType(convert(src.getInstrumentType()));
        } else {
            dst.nullifyInstrumentType();
        }

        if (src.getTimeInForce() == lansaren.ember.message.trade.TimeInForce.GOOD_TILL_DATE &&
                src.hasExpireTime())
        {
            dst.setExpireTime(src.getExpireTime());
        } else {
            dst.nullifyExpireTime();
        }

        copyRequestAttributes(src, dst);

        getOrCreateGateway(src.getSymbol(), dst.getInstrumentType()).sendRequest(dst);
    }

    /**
     * Fills the shared replaceRejectEvent with the ids swapped back to the requester and the
     * exception text as the reason. The order status is set to null rather than derived.
     */
    private void handleReplaceOrderException(
        lansaren.ember.message.trade.OrderReplaceRequest src,
        Throwable e
    )
    {
        replaceRejectEvent.setReason(formatRejectionReason(e));
        replaceRejectEvent.setSourceId(src.getDestinationId());
        replaceRejectEvent.setDestinationId(src.getSourceId());
        copy(src.getOrderId(), replaceRejectEvent.getOrderId());
        replaceRejectEvent.setTimestamp(getCurrentTime());
        copy(src.getOriginalOrderId(), replaceRejectEvent.getOriginalOrderId());
        replaceRejectEvent.setOrderStatus(null);
        replaceRejectEvent.setEventId(eventIdSequence.next());
        eventsConsumer.onOrderReplaceRejectEvent(replaceRejectEvent);
    }

    /**
     * Subclass hook that returns the exchange for a request as an alphanumeric-encoded long. All
     * three request handlers use it.
     */
    @Alphanumeric
    protected abstract long getExchange(OrderRequest src);

    /**
     * Same routing and exception policy as onNewOrderRequest, but for cancels.
     */
    public final void onCancelOrderRequest(lansaren.ember.message.trade.OrderCancelRequest src) {
        try {
            if (isLeader()) {
                handleOrderCancelRequest(src);
            } else {
                bootstrapHelper.onCancelOrderRequest(src);
            }
        } catch (Throwable e) {
            if (isLeader()) {
                handleCancelOrderException(src, e);
            }
        }
    }

    /**
     * Copies the cancel fields into the shared cancelRequest. The instrument type is not set on it
     * here, so the gateway lookup uses whatever cancelRequest.getInstrumentType() returns.
     */
    protected void handleOrderCancelRequest(lansaren.ember.message.trade.OrderCancelRequest src) {
        assert isLeader();
        OrderCancelRequestInterface dst = cancelRequest;
        dst.setSourceId(src.getSourceId());
        dst.setOrderId(src.getOrderId());
        dst.setRequestId(src.getRequestId());
        dst.setExternalOrderId(src.getExternalOrderId());
        dst.setReason(src.getReason());
        dst.setTimeStampMs(src.getTimestamp());
        dst.setSymbol(src.getSymbol());
        dst.setDestinationId(src.getDestinationId());
        dst.setExchangeId(getExchange(src));

        getOrCreateGateway(src.getSymbol(), dst.getInstrumentType()).sendRequest(cancelRequest);
    }

    /**
     * Cancel reject sent back to the requester, carrying the request id and the exception text.
     * The order status is set to null.
     */
    private void handleCancelOrderException(lansaren.ember.message.trade.OrderCancelRequest request, Throwable e) {
        cancelRejectEvent.setReason(formatRejectionReason(e));
        cancelRejectEvent.setSourceId(request.getDestinationId());
        cancelRejectEvent.setDestinationId(request.getSourceId());
        copy(request.getOrderId(), cancelRejectEvent.getOrderId());
        cancelRejectEvent.setTimestamp(getCurrentTime());
        cancelRejectEvent.setRequestId(request.getRequestId());
        cancelRejectEvent.setEventId(eventIdSequence.next());
        cancelRejectEvent.setOrderStatus(null);
        eventsConsumer.onOrderCancelRejectEvent(cancelRejectEvent);
    }

    /**
     * Status requests are not supported and always throw.
     */
    public void onOrderStatusRequest(OrderStatusRequest request) {
        throw new UnsupportedOperationException();
    }

    public void onBinaryMessage(BinaryMessage msg) {}

    /**
     * Drops every gateway event unless this node is leader. Otherwise it picks the first matching
     * event type in the order written, copies the event into the matching preallocated OMS event,
     * and passes it on synchronously. Unknown types are logged and ignored.
     */
    private void processSimulatorEvent(OrderEventInfo event) {
        if (!isLeader()) {
            return;
        }

        if (event instanceof OrderCancelEventInfo) {
            eventsConsumer.onOrderCancelEvent(copy((OrderCancelEventInfo) event));
        } else if (event instanceof OrderRejectEventInfo) {
            eventsConsumer.onOrderRejectEvent(copy((OrderRejectEventInfo) event));

        } else if (event instanceof OrderTradeReportEventInfo) {
            // Trade reports go through an overridable hook instead of straight to eventsConsumer.
            eventsConsumerTradeReport(copy((OrderTradeReportEventInfo) event));

        } else if (event instanceof OrderNewEventInfo) {
            eventsConsumer.onOrderNewEvent(copy((OrderNewEventInfo) event));
        } else if (event instanceof OrderPendingCancelEventInfo) {
            eventsConsumer.onOrderPendingCancelEvent(copy((
                OrderPendingCancelEventInfo) event));
        } else if (event instanceof OrderCancelRejectEventInfo) {
            eventsConsumer.onOrderCancelRejectEvent(copy((
                OrderCancelRejectEventInfo) event));
        } else if (event instanceof OrderPendingReplaceEventInfo) {
            eventsConsumer.onOrderPendingReplaceEvent(copy((
                OrderPendingReplaceEventInfo) event));
        } else if (event instanceof OrderReplaceRejectEventInfo) {
            eventsConsumer.onOrderReplaceRejectEvent(copy((
                OrderReplaceRejectEventInfo) event));
        } else if (event instanceof OrderReplaceEventInfo) {
            eventsConsumer.onOrderReplaceEvent(copy((
                OrderReplaceEventInfo) event));
        } else if (event instanceof OrderRestateEventInfo) {
            eventsConsumer.onOrderRestateEvent(copy((
                OrderRestateEventInfo) event));
        } else if (event instanceof OrderPendingNewEventInfo) {
            eventsConsumer.onOrderPendingNewEvent(copy((
                OrderPendingNewEventInfo) event));
        } else {
            logger.info("Ignoring event %s").with(event);
        }
    }

    /**
     * Default hook that forwards the trade report unchanged. Subclasses can override it to change
     * or replace the forwarding.
     */
    protected void eventsConsumerTradeReport(MutableOrderTradeReportEvent event) {
        eventsConsumer.onOrderTradeReportEvent(event);

    }

    private MutableOrderPendingReplaceEvent copy(
        OrderPendingReplaceEventInfo e
    )
    {
        copyCommonEventProps(e, replacePendingEvent);
        copy(e.getOriginalOrderId(), replacePendingEvent.getOriginalOrderId());
        return replacePendingEvent;
    }

    /**
     * Adds the reject code and reason to the common fields. With no reason present, the event's
     * reason is set to null rather than left pointing at reasonBuffer.
     */
    private MutableOrderReplaceRejectEvent copy(
        OrderReplaceRejectEventInfo e
    )
    {
        copyCommonEventProps(e, replaceRejectEvent);
        copy(e.getOriginalOrderId(), replaceRejectEvent.getOriginalOrderId());
        replaceRejectEvent.setLansarenRejectCode(e.getLansarenRejectCode());
        if (e.hasReason()) {
            // The event keeps a reference to reasonBuffer, so filling the buffer after binding it
            // still sets this event's text. A later copy into reasonBuffer changes this event's
            // text too.
            replaceRejectEvent.setReason(reasonBuffer);
            copy(e.getReason(), reasonBuffer);
        } else {
            replaceRejectEvent.setReason(null);
        }
        return replaceRejectEvent;
    }

    private MutableOrderReplaceEvent copy(
        OrderReplaceEventInfo e
        )
    {
        copyCommonEventProps(e, replaceEvent);

        copy(e.getOriginalOrderId(), replaceEvent.getOriginalOrderId());
        return replaceEvent;
    }

    /**
     * Request id and reason point at the shared buffers when the gateway supplied them and are
     * null otherwise, so nothing from the previous cancel leaks through.
     */
    private MutableOrderCancelEvent copy(OrderCancelEventInfo e) {
        copyCommonEventProps(e, cancelledEvent);

        if (e.hasRequestId()) {
            cancelledEvent.setRequestId(cancelRequestIdBuffer);
            copy(e.getRequestId(), cancelRequestIdBuffer);
        } else
            cancelledEvent.setRequestId(null);

        if (e.hasReason()) {
            cancelledEvent.setReason(reasonBuffer);
            copy(e.getReason(), reasonBuffer);
        } else
            cancelledEvent.setReason(null);

        return cancelledEvent;
    }

    /**
     * Same request id and reason handling as the cancel copy, into cancelPendingEvent.
     */
    private MutableOrderPendingCancelEvent copy(OrderPendingCancelEventInfo e) {
        copyCommonEventProps(e, cancelPendingEvent);

        if (e.hasRequestId()) {
            cancelPendingEvent.setRequestId(cancelRequestIdBuffer);
            copy(e.getRequestId(), cancelRequestIdBuffer);
        } else
            cancelPendingEvent.setRequestId(null);

        if (e.hasReason()) {
            cancelPendingEvent.setReason(reasonBuffer);
            copy(e.getReason(), reasonBuffer);
        } else
            cancelPendingEvent.setReason(null);

        return cancelPendingEvent;
    }

    /**
     * Reject code plus request id and reason, each set only when present and cleared otherwise.
     */
    private MutableOrderCancelRejectEvent copy(OrderCancelRejectEventInfo e) {
        copyCommonEventProps(e, cancelRejectEvent);

        cancelRejectEvent.setLansarenRejectCode(e.getLansarenRejectCode());

        if (e.hasRequestId()) {
            cancelRejectEvent.setRequestId(cancelRequestIdBuffer);
            copy(e.getRequestId(), cancelRequestIdBuffer);
        } else
            cancelRejectEvent.setRequestId(null);

        if (e.hasReason()) {
            cancelRejectEvent.setReason(reasonBuffer);
            copy(e.getReason(), reasonBuffer);
        } else
            cancelRejectEvent.setReason(null);

        return cancelRejectEvent;
    }

    /**
     * A new order acknowledgement needs only the common fields.
     */
    private MutableOrderNewEvent copy(OrderNewEventInfo e) {

        copyCommonEventProps(e, ackEvent);

        return ackEvent;
    }

    private MutableOrderPendingNewEvent copy(OrderPendingNewEventInfo e) {

        copyCommonEventProps(e, pendingNewEvent);

        return pendingNewEvent;
    }

    /**
     * Reuses the rejectEvent that handleNewOrderException also fills. Fields that the common copy
     * does not set, such as quantity, keep whatever was last written.
     */
    private MutableOrderRejectEvent copy(OrderRejectEventInfo e) {

        copyCommonEventProps(e, rejectEvent);

        if (e.hasReason()) {
            rejectEvent.setReason(reasonBuffer);
            copy(e.getReason(), reasonBuffer);
        } else
            rejectEvent.setReason(null);

        rejectEvent.setLansarenRejectCode(e.getLansarenRejectCode());

        return rejectEvent;
    }

    /**
     * Restatement adds average price and cumulative quantity, and sets remaining quantity again
     * after the common copy.
     */
    private MutableOrderRestateEvent copy(OrderRestateEventInfo e) {
        copyCommonEventProps(e, restateEvent);

        restateEvent.setAveragePrice(e.getAveragePrice());
        restateEvent.setCumulativeQuantity(e.getCumulativeQuantity());
        restateEvent.setRemainingQuantity(e.getRemainingQuantity());

        return restateEvent;
    }

    /**
     * Trade reports add fill quantities, prices, counterparty data and an instrument type
     * converted by TradingUtils. Multi-leg reporting type is always null.
     */
    private MutableOrderTradeReportEvent copy(OrderTradeReportEventInfo e) {
        copyCommonEventProps(e, tradeEvent);

        // copyCommonEventProps has already assigned a sequence id. It is replaced only when the
        // gateway sent its own, and the sequence advances either way.
        if (e.hasEventId()) {
            tradeEvent.setEventId(tradeEventIdBuffer);
            copy(e.getEventId(), tradeEventIdBuffer);
        }

        // ORDER_INITIATOR_IS_AGGRESSOR maps to aggressor and any other present value maps to
        // passive. When the value is missing, the aggressor side is null.
        if (e.hasAggressorSide()) {
            if (e.getAggressorSide() == AggressorIndicator.ORDER_INITIATOR_IS_AGGRESSOR) {
                tradeEvent.setAggressorSide(lansaren.ember.message.trade.AggressorIndicator.ORDER_INITIATOR_IS_AGGRESSOR);
            } else {
                tradeEvent.setAggressorSide(lansaren.ember.message.trade.AggressorIndicator.ORDER_INITIATOR_IS_PASSIVE);
            }
        } else
            tradeEvent.setAggressorSide(null);

        tradeEvent.setTradeQuantity(e.getTradeQuantity());
        tradeEvent.setTradePrice(e.getTradePrice());
        tradeEvent.setAveragePrice(e.getAveragePrice());
        tradeEvent.setCumulativeQuantity(e.getCumulativeQuantity());
        tradeEvent.setRemainingQuantity(e.getRemainingQuantity());
        tradeEvent.setCounterPartySourceId(e.getCounterPartySourceId());
        tradeEvent.setCounterPartyOrderId(e.getCounterPartyOrderId());
        tradeEvent.setInstrumentType(TradingUtils.convert(e.getInstrumentType(), true));
        tradeEvent.setMultiLegReportingType(null); // multi-leg reporting is not supported

        return tradeEvent;
    }

    /**
     * Subclass hook that gives a fee for a trade report event.
     */
    protected abstract long getFeeFromSecurities(MutableOrderTradeReportEvent info);

    protected abstract long getFeeFromRemote(MutableOrderTradeReportEvent e);

    /**
     * Shared by every copy method. The order id is copied into the event's own buffer, the source
     * becomes this service's id, the destination and timestamp come from the gateway event, and
     * status and side are converted. The event id is assigned last, so each translated event uses
     * exactly one sequence value.
     */
    protected void copyCommonEventProps(
        OrderEventInfo src,
        MutableOrderEvent dst
    )
    {
        // These checks run only with assertions enabled. They require the gateway to have filled
        // both ids and a non-empty order id.
        assert src.getSourceId() != Long.MIN_VALUE;
        assert src.getDestinationId() != Long.MIN_VALUE;
        assert !CharSequenceUtil.isEmptyOrNull(src.getOrderId());
        copy(src.getOrderId(), dst.getOrderId());
        dst.setSourceId(this.getId());
        dst.setDestinationId(src.getDestinationId());
        dst.setTimestamp(src.getTimeStampMs());
        dst.setOrderStatus(convert(src.getOrderStatus()));
        dst.setRemainingQuantity(src.getRemainingQuantity());
        dst.setExchangeId(src.getExchangeId());
        dst.setSymbol(src.getSymbol());
        dst.setSide(convert(src.getSide()));

        copyEventCustomAttributes(src, dst);

        dst.setEventId(eventIdSequence.next());
    }

    /**
     * Rebuilds the shared request attribute list, or sets it to null when the request has none.
     * The early return leaves the previous batch borrowed until the next request that has
     * attributes. For example, two attributes borrow two objects, and a following request with
     * three first releases those two and then borrows three.
     */
    protected void copyRequestAttributes(
        OrderEntryRequest request,
        OrderEntryRequestInterface order
    )
    {
        if (request.hasAttributes()) {
            quoteFlowAttrs.releaseAndClean(customRequestAttributes);

            order.setAttributes(customRequestAttributes);
        } else {
            order.setAttributes(null);
            return;
        }

        ObjectList<lansaren.ember.message.trade.CustomAttribute> attrs = request.getAttributes();
        for (int i = 0; i < attrs.size(); i++) {
            lansaren.ember.message.trade.CustomAttribute attr = attrs.get(i);
            // The cast holds because quoteFlowAttrs creates CustomAttribute objects.
            CustomAttributeInterface a = (CustomAttributeInterface) quoteFlowAttrs.borrow();
            a.setKey(attr.getKey());
            a.setValue(attr.getValue());
            customRequestAttributes.add(a);
        }
    }

    /**
     * Event-side mirror of copyRequestAttributes. It releases the previous batch to emberAttrs and
     * borrows one MutableCustomAttribute per gateway attribute.
     */
    protected void copyEventCustomAttributes(
        OrderEventInfo src,
        MutableOrderEvent dst
    )
    {
        if (src.hasAttributes()) {
            emberAttrs.releaseAndClean(customEventAttributes);

            dst.setAttributes(customEventAttributes);
        } else {
            dst.setAttributes(null);
            return;
        }

        ObjectList<CustomAttributeInfo> attrs = src.getAttributes();
        for (int i = 0; i < attrs.size(); i++) {
            CustomAttributeInfo attr = attrs.get(i);
            MutableCustomAttribute a = (MutableCustomAttribute) emberAttrs.borrow();
            a.setKey(attr.getKey());
            a.setValue(attr.getValue());
            customEventAttributes.add(a);
        }
    }

    /**
     * Builds a CANCELED event for a QuoteFlowOrder without going through a gateway. Remaining
     * quantity is zero, there is no request id, and the reason is fixed. It reuses cancelledEvent,
     * so fields that are not set here keep their last values.
     */
    protected void cancelOrder(QuoteFlowOrder order) {
        copy(order.getWorkingOrderId(), cancelledEvent.getOrderId());
        cancelledEvent.setSymbol(order.getSymbol());
        cancelledEvent.setSide(order.getSide());
        cancelledEvent.setSourceId(getId());
        cancelledEvent.setDestinationId(order.getSourceId());
        cancelledEvent.setTimestamp(getCurrentTime());
        cancelledEvent.setOrderStatus(OrderStatus.CANCELED);
        cancelledEvent.setRemainingQuantity(Decimal64Utils.ZERO);
        cancelledEvent.setEventId(eventIdSequence.next());
        cancelledEvent.setRequestId(null);
        cancelledEvent.setExchangeId(order.getExchangeId());
        cancelledEvent.setReason("Cancel due to system restart");

        eventsConsumer.onOrderCancelEvent(cancelledEvent);
    }

    /**
     * Each OMS event callback in this block only feeds the bootstrap helper while not leader. As
     * leader, the events are ignored, because the adapter is then the one producing them.
     */
    @Override
    public void onOrderPendingNewEvent(lansaren.ember.message.trade.OrderPendingNewEvent event) {
        if (!isLeader()) {
            bootstrapHelper.onOrderPendingNewEvent(event);
        }
    }

    @Override
    public void onOrderNewEvent(OrderNewEvent event) {
        if (!isLeader()) {
            bootstrapHelper.onOrderNewEvent(event);
        }
    }

    @Override
    public void onOrderRejectEvent(OrderRejectEvent event) {
        if (!isLeader()) {
            bootstrapHelper.onOrderRejectEvent(event);
        }
    }

    @Override
    public void onOrderPendingCancelEvent(OrderPendingCancelEvent event) {
        if (!isLeader()) {
            bootstrapHelper.onOrderPendingCancelEvent(event);
        }
    }

    @Override
    public void onOrderCancelEvent(OrderCancelEvent event) {
        if (!isLeader()) {
            bootstrapHelper.onOrderCancelEvent(event);
        }
    }

    @Override
    public void onOrderCancelRejectEvent(OrderCancelRejectEvent event) {
        if (!isLeader()) {
            bootstrapHelper.onOrderCancelRejectEvent(event);
        }
    }

    @Override
    public void onOrderPendingReplaceEvent(OrderPendingReplaceEvent event) {
        if (!isLeader()) {
            bootstrapHelper.onOrderPendingReplaceEvent(event);
        }
    }

    @Override
    public void onOrderReplaceEvent(OrderReplaceEvent event) {
        if (!isLeader()) {
            bootstrapHelper.onOrderReplaceEvent(event);
        }
    }

    @Override
    public void onOrderReplaceRejectEvent(OrderReplaceRejectEvent event) {
        if (!isLeader()) {
            bootstrapHelper.onOrderReplaceRejectEvent(event);
        }
    }

    @Override
    public void onOrderTradeReportEvent(OrderTradeReportEvent event) {
        if (!isLeader()) {
            bootstrapHelper.onOrderTradeReportEvent(event);
        }
    }

    @Override
    public void onOrderTradeCancelEvent(OrderTradeCancelEvent event) {
        if (!isLeader())
            bootstrapHelper.onOrderTradeCancelEvent(event);
    }

    @Override
    public void onOrderTradeCorrectEvent(OrderTradeCorrectEvent event) {
        if (!isLeader())
            bootstrapHelper.onOrderTradeCorrectEvent(event);
    }

    @Override
    public void onOrderStatusEvent(OrderStatusEvent event) {
        if (!isLeader()) {
            bootstrapHelper.onOrderStatusEvent(event);
        }
    }

    @Override
    public void onOrderRestateEvent(OrderRestateEvent event) {
        if (!isLeader()) {
            bootstrapHelper.onOrderRestateEvent(event);
        }
    }

    // Caches the maker/taker commissions found in the instrument attributes, keyed by "<symbol>.<exchange>"
    private void onInstrumentUpdate(InstrumentUpdate update)
    {

        symbolForSearch.assign(update.getSymbol());

        final ObjectList<InstrumentAttribute> attributes = update.getAttributes();
        // NaN marks a commission that the update did not carry. Because an existing pair is
        // overwritten unconditionally, an update without the attribute resets a cached value to
        // NaN.
        long makerCommission = Decimal64Utils.NaN;
        long takerCommission = Decimal64Utils.NaN;
        if (attributes != null) {
            // Scans from the last attribute back, skips null values, and stops once both
            // commissions are parsed. For example, makerCommission 0.001 followed by
            // takerCommission 0.002 parses taker first, then maker, then breaks with the pair
            // (0.001, 0.002).
            for (int j = attributes.size() - 1; j >= 0; j--) {
                final CharSequence value = attributes.get(j).getValue();
                if (value != null) {
                    if (CharSequenceUtils.equals(attributes.get(j).getKey(), "takerCommission")) {
                        takerCommission = Decimal64Utils.parse(value);
                    }
                    else if (CharSequenceUtils.equals(attributes.get(j).getKey(), "makerCommission")) {
                        makerCommission = Decimal64Utils.parse(value);
                    }
                    if (!Decimal64Utils.isNaN(makerCommission) && !Decimal64Utils.isNaN(takerCommission)) {
                        break;
                    }
                }
            }
        }

        // Rebuilds the key from scratch as the symbol, a dot, and the update's exchange. The
        // symbol assigned before the scan is overwritten here.
        symbolForSearch.assign(update.getSymbol()).append(".").append(update.getExchange());
        // locate returns -1 when the key is absent, which selects the insert branch.
        long iterator = feesFromSecurities.locate(symbolForSearch);

        if (iterator == -1L) {
            // A separate MutableString is stored because symbolForSearch is mutated on every
            // update and would otherwise change the key held by the map.
            MutableString symbol = new MutableString().assign(symbolForSearch);
            feesFromSecurities.set(symbol, new LongLongPair(makerCommission, takerCommission));
        } else {
            // The existing pair is updated in place, so any holder of that pair sees the new
            // commissions.
            LongLongPair fees = feesFromSecurities.getValueAt(iterator);
            fees.setFirst(makerCommission);
            fees.setSecond(takerCommission);
        }
    }

    /**
     * Every typed instrument update in this group delegates to the same fee caching.
     */
    public void onBondUpdate(BondUpdate update) {
        onInstrumentUpdate(update);
    }

    public void onCfdUpdate(CfdUpdate update) {
        onInstrumentUpdate(update);
    }

    public void onCurrencyUpdate(CurrencyUpdate update) {
        onInstrumentUpdate(update);
    }

    public void onCustomInstrumentUpdate(CustomInstrumentUpdate update) {
        onInstrumentUpdate(update);
    }

    public void onEquityUpdate(EquityUpdate update) {
        onInstrumentUpdate(update);
    }

    public void onEtfUpdate(EtfUpdate update) {
        onInstrumentUpdate(update);
    }

    public void onFutureUpdate(FutureUpdate update) {
        onInstrumentUpdate(update);
    }

    public void onIndexUpdate(IndexUpdate update) {
        onInstrumentUpdate(update);
    }

    public void onOptionUpdate(OptionUpdate update) {
        onInstrumentUpdate(update);
    }


    public void onSyntheticUpdate(SyntheticUpdate update) {
        onInstrumentUpdate(update);
    }

    /**
     * Session status events are ignored.
     */
    public void onSessionStatusEvent(SessionStatusEvent event) {}

    public void onKillSwitchEvent(KillSwitchEvent event) {

    }

    /**
     * Clears the destination and then appends the source, so a null source leaves the destination
     * empty. Only AsciiStringBuilder and BinaryArray destinations are accepted; any other type
     * throws IllegalArgumentException.
     */
    protected static void copy(CharSequence source, CharSequence destination) {
        assert destination != null;

        if (destination instanceof AsciiStringBuilder) {
            AsciiStringBuilder dst = (AsciiStringBuilder) destination;
            dst.clear();
            if(source != null)
                dst.append(source);
        } else if (destination instanceof BinaryArray) {
            BinaryArray dst = (BinaryArray) destination;
            dst.clear();
            if(source != null)
                dst.append(source);
        } else {
            throw new IllegalArgumentException("Unsupported destination type: " + destination.getClass());
        }
    }

    /**
     * Maps by matching name, with null becoming DAY. Any other value throws InvalidOrderException,
     * which the request handlers turn into a reject.
     */
    protected static lansaren.timebase.api.messages.trade.TimeInForce convert(
        lansaren.ember.message.trade.TimeInForce timeInForce
    )
    {
        if (timeInForce == null)
            return lansaren.timebase.api.messages.trade.TimeInForce.DAY;

        switch (timeInForce) {
            case DAY:
                return lansaren.timebase.api.messages.trade.TimeInForce.DAY;
            case GOOD_TILL_CANCEL:
                return lansaren.timebase.api.messages.trade.TimeInForce.GOOD_TILL_CANCEL;
            case GOOD_TILL_DATE:
                return lansaren.timebase.api.messages.trade.TimeInForce.GOOD_TILL_DATE;
            case IMMEDIATE_OR_CANCEL:
                return lansaren.timebase.api.messages.trade.TimeInForce.IMMEDIATE_OR_CANCEL;
            case FILL_OR_KILL:
                return lansaren.timebase.api.messages.trade.TimeInForce.FILL_OR_KILL;
            case AT_THE_OPENING:
                return lansaren.timebase.api.messages.trade.TimeInForce.AT_THE_OPENING;
            case AT_THE_CLOSE:
                return lansaren.timebase.api.messages.trade.TimeInForce.AT_THE_CLOSE;
            case GOOD_TILL_CROSSING:
                return lansaren.timebase.api.messages.trade.TimeInForce.GOOD_TILL_CROSSING;
        }

        throw new InvalidOrderException("Unsupported TimeInForce: " + timeInForce);
    }

    /**
     * Null stays null. Only BUY, SELL and SELL_SHORT map across, and anything else throws
     * InvalidOrderException.
     */
    protected static Side convert(lansaren.ember.message.trade.Side side) {
        if (side == null)
            return null;

        switch (side) {
            case BUY:
                return Side.BUY;
            case SELL:
                return Side.SELL;
            case SELL_SHORT:
                return Side.SELL_SHORT;
        }

        throw new InvalidOrderException("Unsupported Side: " + side);
    }

    /**
     * Reverse of the side mapping, used for events coming from the gateway, with the same null and
     * unsupported-value behaviour.
     */
    protected static lansaren.ember.message.trade.Side convert(
        Side side
    )
    {
        if (side == null)
            return null;

        switch (side) {
            case BUY:
                return lansaren.ember.message.trade.Side.BUY;
            case SELL:
                return lansaren.ember.message.trade.Side.SELL;
            case SELL_SHORT:
                return lansaren.ember.message.trade.Side.SELL_SHORT;
        }

        throw new InvalidOrderException("Unsupported Side: " + side);
    }

    /**
     * There is no null guard, and a Java switch on a null enum throws NullPointerException, so
     * callers check for presence first. SYNTHETIC becomes EXCHANGE_TRADED_SYNTHETIC, and the other
     * supported types map by name.
     */
    protected static InstrumentType convert(
        lansaren.ember.message.smd.InstrumentType instrumentType
    )
    {
        switch (instrumentType) {
            case EQUITY:
                return InstrumentType.EQUITY;
            case FUTURE:
                return InstrumentType.FUTURE;
            case OPTION:
                return InstrumentType.OPTION;
            case FX:
                return InstrumentType.FX;
            case BOND:
                return InstrumentType.BOND;
            case ETF:
                return InstrumentType.ETF;
            case CUSTOM:
                return InstrumentType.CUSTOM;
            case INDEX:
                return InstrumentType.INDEX;
            case SYNTHETIC:
                return InstrumentType.EXCHANGE_TRADED_SYNTHETIC;
            default:
                throw new IllegalArgumentException("Unsupported instrument type: " + instrumentType);
        }
    }

    /**
     * Null stays null so events without a status pass through. Statuses not listed throw
     * IllegalArgumentException.
     */
    protected static OrderStatus convert(lansaren.timebase.api.messages.trade.OrderStatus orderStatus) {
        if (orderStatus == null)
            return null;

        switch (orderStatus) {
            case PENDING_NEW:
                return OrderStatus.PENDING_NEW;
            case NEW:
                return OrderStatus.NEW;
            case REJECTED:
                return OrderStatus.REJECTED;
            case PENDING_CANCEL:
                return OrderStatus.PENDING_CANCEL;
            case CANCELED:
                return OrderStatus.CANCELED;
            case PENDING_REPLACE:
                return OrderStatus.PENDING_REPLACE;
            case REPLACED:
                return OrderStatus.REPLACED;
            case PARTIALLY_FILLED:
                return OrderStatus.PARTIALLY_FILLED;
            case COMPLETELY_FILLED:
                return OrderStatus.COMPLETELY_FILLED;
            case EXPIRED:
                return OrderStatus.EXPIRED;
            case SUSPENDED:
                return OrderStatus.SUSPENDED;
            default:
                throw new IllegalArgumentException("Unsupported order status: " + orderStatus);
        }
    }

    /**
     * Uses the exception message, or the class's simple name when the message is null, so a reject
     * reason is never null.
     */
    private static CharSequence formatRejectionReason(Throwable e) {
        CharSequence message = e.getMessage();
        if (message == null)
            message = e.getClass().getSimpleName();
        return message;
    }
}

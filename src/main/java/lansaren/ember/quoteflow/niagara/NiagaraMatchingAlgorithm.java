/*
 * Runs a set of per-symbol order matchers as one trading algorithm. Requests are routed by symbol
 * to a NiagaraMatcher, and order events coming back are forwarded to the OMS once this node is
 * leader. Each matcher pushes its book changes into an L3-to-L2 converter, optionally through a
 * feed validator, and the converter's L2 output is sent to an output channel or topic. One
 * ExclusiveTimer, driven from doLast, runs counter publishing, book snapshots and market close,
 * each callback returning its next due time. The leader role gates publishing, snapshots and
 * market close, and a lost output channel is rebuilt from doLast with backoff.
 */
package lansaren.ember.quoteflow.niagara;

import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.anvil.message.MutableShutdownResponse;
import lansaren.anvil.message.NodeStatus;
import lansaren.anvil.message.NodeStatusEvent;
import lansaren.anvil.message.ShutdownRequest;
import lansaren.anvil.service.AbstractService;
import lansaren.anvil.service.ServiceWorkerAware;
import lansaren.anvil.util.CloseHelper;
import lansaren.anvil.util.ObjectPool;
import lansaren.anvil.util.ReconnectDelay;
import lansaren.anvil.util.annotation.Timestamp;
import lansaren.anvil.util.clock.EpochClock;
import lansaren.anvil.util.counter.Counter;
import lansaren.anvil.util.counter.CounterFactory;
import lansaren.anvil.util.delay.LinearDelay;
import lansaren.anvil.util.timer.ExclusiveTimer;
import lansaren.anvil.util.timer.TimerCallback;
import lansaren.data.stream.MessageChannel;
import lansaren.ember.message.risk.KillSwitchEvent;
import lansaren.ember.message.smd.BondUpdate;
import lansaren.ember.message.smd.CfdUpdate;
import lansaren.ember.message.smd.CurrencyUpdate;
import lansaren.ember.message.smd.CustomInstrumentUpdate;
import lansaren.ember.message.smd.EquityUpdate;
import lansaren.ember.message.smd.EtfUpdate;
import lansaren.ember.message.smd.FutureUpdate;
import lansaren.ember.message.smd.IndexUpdate;
import lansaren.ember.message.smd.InstrumentUpdate;
import lansaren.ember.message.smd.OptionUpdate;
import lansaren.ember.message.smd.SyntheticUpdate;
import lansaren.ember.message.trade.CancelType;
import lansaren.ember.message.trade.MutableOrderCancelRejectEvent;
import lansaren.ember.message.trade.MutableOrderRejectEvent;
import lansaren.ember.message.trade.MutableOrderReplaceRejectEvent;
import lansaren.ember.message.trade.MutableOrderStatusEvent;
import lansaren.ember.message.trade.OrderCancelEvent;
import lansaren.ember.message.trade.OrderCancelRejectEvent;
import lansaren.ember.message.trade.OrderCancelRequest;
import lansaren.ember.message.trade.OrderMassCancelRequest;
import lansaren.ember.message.trade.OrderNewEvent;
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.message.trade.OrderPendingCancelEvent;
import lansaren.ember.message.trade.OrderPendingNewEvent;
import lansaren.ember.message.trade.OrderPendingReplaceEvent;
import lansaren.ember.message.trade.OrderRejectEvent;
import lansaren.ember.message.trade.OrderReplaceEvent;
import lansaren.ember.message.trade.OrderReplaceRejectEvent;
import lansaren.ember.message.trade.OrderReplaceRequest;
import lansaren.ember.message.trade.OrderRestateEvent;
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
import lansaren.ember.service.algorithm.util.LogProcessorAdapter;
import lansaren.ember.service.oms.TradingUtils;
import lansaren.gflog.Log;
import lansaren.qsrv.hf.pub.InstrumentMessage;
import lansaren.qsrv.hf.pub.InstrumentType;
import lansaren.qsrv.hf.pub.MappingTypeLoader;
import lansaren.quoteflow.l3l2converter.L3L2ConverterExchange;
import lansaren.quoteflow.l3l2converter.L3L2ConverterPools;
import lansaren.quoteflow.l3l2converter.interfaces.L3ReduceType;
import lansaren.quoteflow.utils.ExtendedPackageHeader;
import lansaren.quoteflow.utils.validators.DataValidator;
import lansaren.timebase.api.messages.MarketMessageInfo;
import lansaren.timebase.api.messages.universal.PackageHeader;
import lansaren.timebase.api.messages.universal.PackageType;
import lansaren.util.collections.CharSeqToObjMap;
import lansaren.util.io.aeron.PublicationClosedException;
import lansaren.util.lang.Util;

import javax.annotation.Nullable;

import rtmath.containers.interfaces.Consumer;
import rtmath.containers.interfaces.LogProcessor;

/**
 * Owns all matchers, shared pools, counters and the output feed for the symbols named in the
 * constructor; mutable state such as nodeStatus, oms and l2FeedChannel is read and written from
 * the handler and timer callbacks without locking.
 */
public class NiagaraMatchingAlgorithm extends AbstractService
        implements Algorithm, ServiceWorkerAware
{
    /**
     * Added to clock.time() for the counters timer; the other intervals are added to the same
     * clock as milliseconds.
     */
    private static final long COUNTERS_PUBLISH_INTERVAL = 1000;

    private final Log logger;

    /**
     * Declared as a field initializer so it exists before the constructor builds InstrumentData,
     * whose converter registers it as its end-of-transformation listener; every L2 message
     * produced by any converter goes through publishMarketData.
     */
    private final Consumer<MarketMessageInfo> l2consumer =
            msg -> publishMarketData (msg);

    private final NiagaraMatcherSettings            settings;

    /**
     * Per-symbol bundle: the matcher, the converter that turns its L3 book updates into L2, the
     * two depth counters refreshed by publishCounters, and the instrument type used for snapshots.
     */
    private final class InstrumentData {
        final Counter               bidDepth;
        final Counter               askDepth;
        final L3L2ConverterExchange l3tol2;
        final NiagaraMatcher        matcher;
        final InstrumentType instrumentType;


        private InstrumentData
        (
                long                        id,
                String                      symbol,
                InstrumentType instrumentType,
                NiagaraMatcherSettings      settings,
                EpochClock                  clock,

                ObjectPool<OrderEntry>      entriesPool,
                L3L2ConverterPools          sharedConverterPool,
                CounterFactory              counterFactory,
                LogProcessor                logger)
        {
            // Snapshot support is switched on only when maxSnapshotDepth is above zero, and that
            // same value is passed as the depth; all converters share one pool set so allocation
            // is counted in one place.
            l3tol2 =
                    new L3L2ConverterExchange
                            (
                                    symbol,
                                    id,
                                    settings.getMaxSnapshotDepth () > 0,
                                    settings.getMaxSnapshotDepth (),
                                    L3ReduceType.L2,
                                    sharedConverterPool
                            );

            l3tol2.addOnEndTransformationListener (l2consumer);
            l3tol2.setLogger (logger);

            // The matcher writes its feed into this sink; by default each package goes straight to
            // the converter.
            java.util.function.Consumer<PackageHeader> feedSink = l3tol2::sendPackage;

            // With validation on, each package is first handed to a DataValidator for this symbol
            // and then to the converter, so validation sees the data in the same order as the L2
            // output.
            if (settings.isValidateFeed ())
            {
                DataValidator validator = new DataValidator (symbol,
                        logger,
                        Decimal64Utils.NaN,
                        Decimal64Utils.NaN, true);

                feedSink = (p) ->
                {
                    validator.sendPackage (p);
                    l3tol2.sendPackage (p);
                };
            }

            // The matcher gets the Log field of the outer class, not the LogProcessor adapter
            // passed into this constructor, and the outer algorithm instance itself.
            this.matcher = new NiagaraMatcher
            (
                    id,
                    symbol,
                    instrumentType,
                    clock,
                    NiagaraMatchingAlgorithm.this,
                    feedSink,
                    settings, entriesPool,
                    NiagaraMatchingAlgorithm.this.logger
            );

            // Counter names are the symbol plus a suffix, so with symbol X they become "X.#bids"
            // and "X.#asks".
            this.bidDepth = counterFactory.newCounter (symbol + ".#bids");
            this.askDepth = counterFactory.newCounter (symbol + ".#asks");

            this.instrumentType = instrumentType;
        }

        /**
         * Builds a full L2 snapshot from the converter's current state, tagged as a vendor
         * snapshot.
         */
        MarketMessageInfo getL2Snapshot() {
            return
                    l3tol2.getL2Snapshot
                            (
                                    PackageType.VENDOR_SNAPSHOT,
                                    instrumentType
                            );
        }
    }
    

    /**
     * Keyed by the trimmed symbol from the constructor; getMatcher looks requests up here by their
     * CharSequence symbol.
     */
    private final CharSeqToObjMap<CharSequence, InstrumentData>  matchers =
            new CharSeqToObjMap<> (32);

    private final EpochClock                                clock;
    private final ExclusiveTimer                            timer;
    /**
     * Each timer callback returns the time of its next run.
     */
    private final TimerCallback<Void>                       bookSnapshotTimer =
            (now, cookie) -> publishMarketSnapshots (now, cookie);

    private final TimerCallback<Void>                       countersPublishTimer =
            (now, cookie) -> publishCounters(now, cookie);

    private final AlgorithmContext                          context;

    /**
     * Starts as BOOTSTRAP; only onNodeStatusEvent changes it, and LEADER enables OMS forwarding,
     * publishing, snapshots and market close.
     */
    private NodeStatus                                      nodeStatus = NodeStatus.BOOTSTRAP;

    /**
     * Null until the first switch to leader; while null, every order event handler drops its
     * event, except the two bootstrap cases.
     */
    private OrderEventHandler   oms;

    /**
     * Null when the output feed is disabled, has no key, was closed after a publication failure,
     * or failed to reconnect.
     */
    private MessageChannel<MarketMessageInfo>               l2FeedChannel;

    private final ReconnectDelay                            reconnectDelay;

    /**
     * One reusable instance per reject kind; reportSymbolUnknown refills the same object on each
     * call.
     */
    private final MutableOrderRejectEvent                   rejectEvent = new MutableOrderRejectEvent();
    private final MutableOrderCancelRejectEvent             cancelRejectEvent = new MutableOrderCancelRejectEvent();
    private final MutableOrderReplaceRejectEvent            replaceRejectEvent = new MutableOrderReplaceRejectEvent();
    private final MutableOrderStatusEvent                   statusRejectEvent = new MutableOrderStatusEvent();

    private final Counter                                   orderEntryPoolSizeCounter;
    private final Counter                                   bookLevelPoolSizeCounter;

    private final ObjectPool<OrderEntry>                    sharedPool;
    private final L3L2ConverterPools                        sharedConverterPool;

    public NiagaraMatchingAlgorithm
    (
            AlgorithmContext            context,
            String                      symbols,
            NiagaraMatcherSettings      settings
    )
    {
        // Sets up every symbol's matcher up front; any failure, including an unknown symbol, is
        // rethrown wrapped in a RuntimeException, so construction either covers all symbols or
        // fails.
        super (context.getId (), context.getName ());

        this.context = context;
        this.clock = context.getClock ();
        this.timer = new ExclusiveTimer();
        this.settings = settings;

        this.logger = context.getLogger ();

        this.reconnectDelay = new ReconnectDelay
                (
                        context.getClock (),
                        new LinearDelay (1000, 100 * 1000, 1000)
                )
        ;

        logger.info ("Matcher %s is servicing contracts %s").with (name).with (symbols);

        orderEntryPoolSizeCounter = context.getCounterFactory().newCounter("OrderEntriesPoolSize");
        bookLevelPoolSizeCounter = context.getCounterFactory().newCounter("BookLevelsPoolSize");

        try {

            // The regex eats whitespace around commas, so "A , B" gives "A" and "B"; the later
            // trim handles leading or trailing spaces of the whole string.
            String[] symbolsArray = symbols.split ("\\s*,\\s*");

            // One entry pool for all symbols, sized as orders per symbol times symbol count, e.g.
            // 1000 per symbol with 3 symbols gives 3000.
            sharedPool = new ObjectPool<>
            (
                    settings.getApproxNumberOfOrdersPerSymbol () * symbolsArray.length,
                    OrderEntry::new
            );

            sharedConverterPool = new L3L2ConverterPools ();

            // This local name shadows the logger field inside the try block; it wraps the field
            // for components that take a LogProcessor.
            LogProcessorAdapter     logger = new LogProcessorAdapter (this.logger);

            for (String symbol : symbolsArray) {

                symbol = symbol.trim();

                final InstrumentUpdate instrument = context.getInstrumentSnapshot().get(symbol);

                // A symbol with no entry in the instrument snapshot aborts construction.
                if (instrument == null)
                    throw new IllegalArgumentException(
                            "Symbol is missing from security metadata: \"" + symbol + '"');

                matchers.put
                (
                        symbol,
                        new InstrumentData
                                (
                                        id,
                                        symbol,
                                        TradingUtils.convert(instrument.getInstrumentType()),
                                        settings,
                                        clock,
                                        sharedPool,
                                        sharedConverterPool,
                                        context.getCounterFactory(),
                                        logger
                                )
                );
            }
        } catch (Exception e) {
            throw new RuntimeException (e);
        }

        // Created last, after all matchers exist; a null result just leaves the feed off, and
        // doLast will try again only while this stays null.
        l2FeedChannel =
                createOutputFeedChannel (context, settings);

    }

    /**
     * Called from doLast only on idle timer passes; it rebuilds the channel only when leader, the
     * channel is null and the backoff delay has expired.
     */
    private void reconnectOutputChannelIfNecessary () {
        if (isLeader() && l2FeedChannel == null && reconnectDelay.expired ()) {

            try {
                reconnectDelay.onTry ();
                l2FeedChannel =
                        createOutputFeedChannel (context, settings);

                reconnectDelay.onSuccess ();

            } catch (Exception e) {
                // On failure the partial channel is closed and cleared and the delay is told to
                // back off before the exception is rethrown to the caller of doLast.
                Util.close (l2FeedChannel);
                l2FeedChannel = null;

                reconnectDelay.onFail ();

                throw e;
            }

        }
    }

    /**
     * Returns null when the output feed is disabled or neither a topic key nor a stream key is
     * set; the topic key wins when both are set.
     */
    private static MessageChannel<MarketMessageInfo> createOutputFeedChannel
            (
                    AlgorithmContext            context,
                    NiagaraMatcherSettings      settings
            )
    {
        if (settings.isOutputFeedEnabled()) {
            // The type loader maps PackageHeader to ExtendedPackageHeader when the topic is used.
            MappingTypeLoader typeLoader = new MappingTypeLoader ();

            typeLoader.bind
                    (
                            PackageHeader.class.getName(), ExtendedPackageHeader.class
                    );

            if (settings.getFeedTopicKey() != null)
            {
                // In topic mode, messages are also copied to the feed stream key, and
                // single-publisher UDP mode is set only when a multi-destination address is
                // configured.
                return context.createOutputTopic
                        (
                                settings.getFeedTopicKey(),

                                (ts, lo) -> {
                                    ts.setCopyToStream (settings.getFeedStreamKey());
                                    if (settings.getFeedMultiDestinationCastAddress() != null)
                                        ts.setSinglePublisherUdpMode (settings.getFeedMultiDestinationCastAddress());
                                    lo.typeLoader = typeLoader;
                                },

                                new Class[] { PackageHeader.class }
                        );
            }
            else if (settings.getFeedStreamKey() != null)
            {
                return context.createOutputChannel
                        (
                                settings.getFeedStreamKey(),
                                new Class[] { PackageHeader.class }
                        );
            }
            else
                return null;
        }
        else
            return null;
    }

    /**
     * Returns null for a null symbol or one not in the matchers map; callers treat both as an
     * unknown symbol.
     */
    @Nullable
    private NiagaraMatcher getMatcher (CharSequence symbol) {
        if (symbol != null) {
            final InstrumentData instrumentData = matchers.get(symbol, null);
            if (instrumentData != null) {
                return (instrumentData.matcher);
            }
        }

        return (null);
    }

    /**
     * Starts only the counters timer; the snapshot and market close timers are started on becoming
     * leader.
     */
    @Override
    public void open() {
        // Start the timer
        timer.schedule(this.getCurrentTime() + COUNTERS_PUBLISH_INTERVAL, countersPublishTimer, null);
    }

    /**
     * Fires due timer callbacks first; only when none ran (result 0) does it spend the pass on a
     * possible channel reconnect, whose exception then propagates out of doLast.
     */
    @Override
    public int doLast(int workDone) {
        int result = timer.execute(getCurrentTime(), 32);
        if (result == 0)
            reconnectOutputChannelIfNecessary();
        return result;
    }

    @Timestamp
    private long getCurrentTime () {
        return (clock.time ());
    }

    /**
     * Records the new role; on becoming leader it binds the OMS, publishes one snapshot for every
     * symbol at once and schedules the next, then starts the market close cycle.
     */
    @Override
    public void onNodeStatusEvent(NodeStatusEvent event) {
        logger.trace("Algorithm %s switched from %s to %s role").with(name).with(nodeStatus).with(event.getNodeStatus());

        this.nodeStatus = event.getNodeStatus();

        if (isLeader()) {
            this.oms = context.getOMS();

            // Snapshots are scheduled only if a channel exists at this moment and the interval is
            // non-zero; the first call both publishes and returns the next due time.
            if ((l2FeedChannel != null) && !settings.getBookSnapshotInterval().isZero ())
            {
                final long nextSnapshotTime = publishMarketSnapshots (clock.time (), null);
                timer.schedule(nextSnapshotTime, bookSnapshotTimer, null);
            }

            scheduleNextMarketClose ();
        }
    }

    private boolean isLeader () {
        return nodeStatus == NodeStatus.LEADER;
    }

    /**
     * Replies at once with a response carrying this service's id, with no teardown of its own.
     */
    @Override
    public void onShutdownRequest(ShutdownRequest request) {
        MutableShutdownResponse response = new MutableShutdownResponse();
        response.setServiceId(id);
        context.getShutdownResponseHandler().onShutdownResponse(response);
    }

    @Override
    public void onSessionStatusEvent(SessionStatusEvent event) {
    }

    /**
     * Each request is routed by its symbol to that symbol's matcher; with no matcher, a reject
     * built by reportSymbolUnknown goes back through the event handlers below.
     */
    @Override
    public void onNewOrderRequest(OrderNewRequest request) {
        final NiagaraMatcher matcher = getMatcher (request.getSymbol());

        if (matcher != null) {
            matcher.onNewOrderRequest (request);
        }
        else
            reportSymbolUnknown (request);
    }

    @Override
    public void onReplaceOrderRequest(OrderReplaceRequest request)
    {
        final NiagaraMatcher matcher = getMatcher (request.getSymbol());

        if (matcher != null)
            matcher.onReplaceOrderRequest (request);
        else
            reportSymbolUnknown (request);
    }

    @Override
    public void onCancelOrderRequest(OrderCancelRequest request)
    {
        final NiagaraMatcher matcher = getMatcher (request.getSymbol());

        if (matcher != null)
            matcher.onCancelOrderRequest (request);
        else
            reportSymbolUnknown (request);
    }

    @Override
    public void onMassCancelOrderRequest(OrderMassCancelRequest request) {
        NiagaraMatcher matcher = getMatcher (request.getSymbol());
    }

    @Override
    public void onOrderStatusRequest(OrderStatusRequest request) {
        final NiagaraMatcher matcher = getMatcher (request.getSymbol());

        if (matcher != null)
            matcher.onOrderStatusRequest (request);
        else
            reportSymbolUnknown (request);
    }

    @Override
    public void onBinaryMessage(BinaryMessage msg) {
    }

    /**
     * A zero interval disables market close; otherwise the first run is one interval from now, and
     * closeMarket returns the following due time.
     */
    private void scheduleNextMarketClose () {
        if (!settings.getMarketCloseInterval().isZero())
            timer.schedule
                    (
                            clock.time() + settings.getMarketCloseInterval().toMillis(),
                            closeMarketTimer,
                            null
                    );
    }

    private final TimerCallback<Void> closeMarketTimer =
            (now, cookie) -> closeMarket(now, cookie);

    private final java.util.function.Consumer<InstrumentData> marketCloseCallback = this::closeMarket;

    /**
     * Runs only as leader (asserted); every symbol's matcher cancels all its orders as EXPIRED,
     * then the next run is set one interval later.
     */
    @Timestamp
    private long closeMarket(@Timestamp long now, Void cookie)
    {
        assert isLeader() : "leader";
        matchers.forEach
        (
                marketCloseCallback
        );

        return now + settings.getMarketCloseInterval().toMillis();
    }

    /**
     * Validates the matcher's state before cancelling everything in it.
     */
    private void closeMarket (InstrumentData instrumentData) {
        instrumentData.matcher.assertValid();
        instrumentData.matcher.cancelAll(CancelType.EXPIRED);
    }

    /**
     * The reason tells apart a request with no symbol ("Missing symbol") from one whose symbol has
     * no matcher ("Unknown symbol"); the reject is addressed back to the request's source and,
     * like all events, reaches the OMS only once it is bound.
     */
    private void reportSymbolUnknown (OrderNewRequest request) {
        rejectEvent.setSourceId (getId());
        rejectEvent.setDestinationId (request.getSourceId());
        rejectEvent.setOrderId (request.getOrderId());
        rejectEvent.setReason (request.hasSymbol() ? "Unknown symbol" : "Missing symbol");
        rejectEvent.setSymbol (request.getSymbol());
        rejectEvent.setLansarenRejectCode (2);
        rejectEvent.setTimestamp (clock.time ());

        onOrderRejectEvent (rejectEvent);
    }

    private void reportSymbolUnknown (OrderReplaceRequest request) {
        replaceRejectEvent.setSourceId (getId());
        replaceRejectEvent.setDestinationId (request.getSourceId());
        replaceRejectEvent.setOrderId (request.getOrderId());
        replaceRejectEvent.setExternalOrderId(request.getExternalOrderId());
        replaceRejectEvent.setOriginalOrderId(request.getOriginalOrderId());
        replaceRejectEvent.setReason (request.hasSymbol() ? "Unknown symbol" : "Missing symbol");
        replaceRejectEvent.setSymbol (request.getSymbol());
        replaceRejectEvent.setLansarenRejectCode (2);
        replaceRejectEvent.setTimestamp (clock.time ());

        onOrderReplaceRejectEvent (replaceRejectEvent);
    }

    private void reportSymbolUnknown (OrderCancelRequest request) {
        cancelRejectEvent.setSourceId (getId());
        cancelRejectEvent.setDestinationId (request.getSourceId());
        cancelRejectEvent.setOrderId (request.getOrderId());
        cancelRejectEvent.setExternalOrderId(request.getExternalOrderId());
        cancelRejectEvent.setRequestId(request.getRequestId());
        cancelRejectEvent.setReason (request.hasSymbol() ? "Unknown symbol" : "Missing symbol");
        cancelRejectEvent.setSymbol (request.getSymbol());
        cancelRejectEvent.setLansarenRejectCode (2);
        cancelRejectEvent.setTimestamp (clock.time ());

        onOrderCancelRejectEvent (cancelRejectEvent);
    }

    /**
     * Status requests for unknown symbols answer with a status event flagged as order unknown, not
     * a reject.
     */
    private void reportSymbolUnknown (OrderStatusRequest request) {
        statusRejectEvent.setSourceId (getId());
        statusRejectEvent.setDestinationId (request.getSourceId());
        statusRejectEvent.setOrderId(request.getOrderId());
        statusRejectEvent.setExternalOrderId(request.getExternalOrderId());
        statusRejectEvent.setOrderUnknown(true);
        statusRejectEvent.setSymbol (request.getSymbol());
        statusRejectEvent.setTimestamp (clock.time ());

        onOrderStatusEvent (statusRejectEvent);
    }

    /**
     * Forwards to the OMS only after this node became leader; before that the event is dropped.
     */
    @Override
    public void onOrderPendingNewEvent(OrderPendingNewEvent event) {
        if (oms != null)
            oms.onOrderPendingNewEvent (event);
    }

    @Override
    public void onOrderNewEvent(OrderNewEvent event) {
        if (oms != null)
            oms.onOrderNewEvent (event);
    }

    /**
     * Before the OMS is bound and while still in BOOTSTRAP, rejects are not dropped but passed to
     * the symbol's matcher so it can discard that order.
     */
    @Override
    public void onOrderRejectEvent(OrderRejectEvent event) {
        if (oms != null)
            oms.onOrderRejectEvent (event);
        else
            if (nodeStatus == NodeStatus.BOOTSTRAP) {
                final NiagaraMatcher matcher = getMatcher (event.getSymbol ());
                if (matcher != null)
                    matcher.discardHistoricalOrder (event);
            }
    }

    /**
     * Same bootstrap rule as rejects: cancel events arriving before leadership let the matcher
     * discard the cancelled order.
     */
    @Override
    public void onOrderCancelEvent(OrderCancelEvent event) {
        if (oms != null)
            oms.onOrderCancelEvent (event);
        else
            if (nodeStatus == NodeStatus.BOOTSTRAP) {
                final NiagaraMatcher matcher = getMatcher (event.getSymbol ());
                if (matcher != null)
                    matcher.discardHistoricalOrder (event);
            }
    }

    @Override
    public void onOrderPendingCancelEvent(OrderPendingCancelEvent event) {
        if (oms != null)
            oms.onOrderPendingCancelEvent (event);
    }

    @Override
    public void onOrderCancelRejectEvent(OrderCancelRejectEvent event) {
        if (oms != null)
            oms.onOrderCancelRejectEvent (event);
    }

    @Override
    public void onOrderPendingReplaceEvent(OrderPendingReplaceEvent event) {
        if (oms != null)
            oms.onOrderPendingReplaceEvent (event);
    }

    @Override
    public void onOrderReplaceEvent(OrderReplaceEvent event) {
        if (oms != null)
            oms.onOrderReplaceEvent (event);
    }

    @Override
    public void onOrderReplaceRejectEvent(OrderReplaceRejectEvent event) {
        if (oms != null)
            oms.onOrderReplaceRejectEvent (event);
    }

    @Override
    public void onOrderTradeReportEvent(OrderTradeReportEvent event) {
        if (oms != null)
            oms.onOrderTradeReportEvent (event);
    }

    @Override
    public void onOrderTradeCancelEvent(OrderTradeCancelEvent event) {
        if (oms != null)
            oms.onOrderTradeCancelEvent (event);
    }

    @Override
    public void onOrderTradeCorrectEvent(OrderTradeCorrectEvent event) {
        if (oms != null)
            oms.onOrderTradeCorrectEvent (event);
    }

    @Override
    public void onOrderStatusEvent(OrderStatusEvent event) {
        if (oms != null)
            oms.onOrderStatusEvent (event);
    }

    @Override
    public void onOrderRestateEvent(OrderRestateEvent event) {
        if (oms != null)
            oms.onOrderRestateEvent (event);
    }

    /**
     * Sends only as leader with a live channel; a closed publication closes and clears the
     * channel, which stops the feed until doLast rebuilds it.
     */
    private void publishMarketData(MarketMessageInfo l2msg) {
        if (l2FeedChannel != null && isLeader()) {
            try {
                l2FeedChannel.send(l2msg);
            } catch (PublicationClosedException e) {
                logger.fatal("Output channel is closed! Stopping market data feed from NIAGARA: %s").with(e);
                CloseHelper.close(l2FeedChannel);
                l2FeedChannel = null;
            }
        }
    }

    private final java.util.function.Consumer<InstrumentData> snapshotPublisher = this::publishMarketSnapshot;

    /**
     * Runs only as leader (asserted); any exception while building or sending snapshots is logged,
     * so the next run is still scheduled one interval later.
     */
    @Timestamp
    private long publishMarketSnapshots(@Timestamp long now, Void cookie)
    {
        assert isLeader() : "leader";

        try {
            matchers.forEach
            (
                    snapshotPublisher
            );
        } catch (Exception e) {
            logger.error ("Error generating periodic order book snapshot: %s").with (e);
        }

        return (now + settings.getBookSnapshotInterval().toMillis());
    }

    /**
     * Goes through publishMarketData, so snapshots obey the same leader and channel checks as live
     * L2 updates.
     */
    private void publishMarketSnapshot(InstrumentData instrumentData) {
        publishMarketData(instrumentData.getL2Snapshot());
    }

    @Override
    public void onMarketMessage(InstrumentMessage message) {
    }

    /**
     * Closes only the output channel; matchers and pools are left as they are.
     */
    @Override
    public void close() {
        CloseHelper.close (l2FeedChannel);
    }

    //<editor-fold desc="Not handled messages">
    @Override
    public void onBondUpdate(BondUpdate update) {
    }

    @Override
    public void onCfdUpdate(CfdUpdate update) {
    }

    @Override
    public void onCurrencyUpdate(CurrencyUpdate update) {
    }

    @Override
    public void onCustomInstrumentUpdate(CustomInstrumentUpdate update) {
    }

    @Override
    public void onEquityUpdate(EquityUpdate update) {
    }

    @Override
    public void onEtfUpdate(EtfUpdate update) {
    }

    @Override
    public void onFutureUpdate(FutureUpdate update) {
    }

    @Override
    public void onIndexUpdate(IndexUpdate update) {
    }

    @Override
    public void onOptionUpdate(OptionUpdate update) {
    }

    @Override
    public void onSyntheticUpdate(SyntheticUpdate update) {
    }

    /**
     * Only logs the event; no orders are cancelled here.
     */
    @Override
    public void onKillSwitchEvent(KillSwitchEvent event) {
        logger.info ("Killswitch event received by %s")
                .withAlphanumeric(getId());
    }
    //</editor-fold>

    @Timestamp
    private long publishCounters (@Timestamp long now, Void cookie) {
        // setOrdered publishes the pool sizes and each symbol's bid and ask counts from the
        // matchers, then the timer runs again one interval later.
        orderEntryPoolSizeCounter.setOrdered(sharedPool.getTotalSize());
        bookLevelPoolSizeCounter.setOrdered(sharedConverterPool.getTotalNumberOfAllocatedObjects());

        matchers.forEach(instrumentData -> {
            instrumentData.bidDepth.setOrdered (instrumentData.matcher.getBidCount());
            instrumentData.askDepth.setOrdered (instrumentData.matcher.getAskCount());
        });

        // Reschedule
        return now + COUNTERS_PUBLISH_INTERVAL;
    }

}

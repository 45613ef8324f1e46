/*
 * Runs one matching engine per symbol and feeds each engine's market data through its own L3-to-L2
 * converter, whose L2 output goes to an optional output feed channel (a topic or a stream).
 * Instruments come from the constructor's comma list and are also created on first use up to a
 * symbol limit, all sharing one converter pool. When the node becomes leader, active orders from
 * bootstrap are replayed into the engines in historical mode. Only the leader publishes, either on
 * converter output or on the snapshot timer. A lost feed channel is reopened from doLast with
 * reconnect backoff.
 */
package lansaren.ember.quoteflow.matcher;

import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.anvil.message.NodeStatusEvent;
import lansaren.anvil.util.CloseHelper;
import lansaren.anvil.util.ReconnectDelay;
import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.annotation.Timestamp;
import lansaren.anvil.util.delay.LinearDelay;
import lansaren.anvil.util.timer.TimerCallback;
import lansaren.data.stream.MessageChannel;
import lansaren.ember.message.smd.InstrumentUpdate;
import lansaren.ember.message.trade.MutableOrderTradeReportEvent;
import lansaren.ember.message.trade.OrderRequest;
import lansaren.ember.quoteflow.common.L3ConverterSettings;
import lansaren.ember.quoteflow.common.QuoteFlowAdapter;
import lansaren.ember.quoteflow.common.QuoteFlowBootstrapHelper;
import lansaren.ember.quoteflow.common.QuoteFlowOrder;
import lansaren.ember.service.algorithm.AlgorithmContext;
import lansaren.ember.service.algorithm.util.LogProcessorAdapter;
import lansaren.ember.service.oms.TradingUtils;
import lansaren.qsrv.hf.pub.InstrumentMessage;
import lansaren.qsrv.hf.pub.InstrumentType;
import lansaren.qsrv.hf.pub.MappingTypeLoader;
import lansaren.qsrv.hf.tickdb.pub.BufferOptions;
import lansaren.qsrv.hf.tickdb.pub.LoadingOptions;
import lansaren.qsrv.hf.tickdb.pub.StreamOptions;
import lansaren.qsrv.hf.tickdb.pub.topic.settings.TopicSettings;
import lansaren.quoteflow.l3l2converter.L3L2ConverterExchange;
import lansaren.quoteflow.l3l2converter.L3L2ConverterPools;
import lansaren.quoteflow.l3l2converter.interfaces.L3ReduceType;
import lansaren.quoteflow.matchingengine.QFMatchingEngine;
import lansaren.quoteflow.matchingengine.interfaces.MatchingEngine;
import lansaren.quoteflow.matchingengine.interfaces.SelfTradingMode;
import lansaren.quoteflow.trading.interfaces.OrderGateway;
import lansaren.quoteflow.utils.ExtendedPackageHeader;
import lansaren.timebase.api.messages.MarketMessageInfo;
import lansaren.timebase.api.messages.MarketMessageInterface;
import lansaren.timebase.api.messages.trade.OrderNewRequest;
import lansaren.timebase.api.messages.trade.OrderNewRequestInterface;
import lansaren.timebase.api.messages.trade.OrderType;
import lansaren.timebase.api.messages.trade.TimeInForce;
import lansaren.timebase.api.messages.universal.PackageHeader;
import lansaren.timebase.api.messages.universal.PackageHeaderInfo;
import lansaren.timebase.api.messages.universal.PackageType;
import lansaren.util.collections.CharSeqToObjMap;
import lansaren.util.io.UncheckedIOException;
import lansaren.util.io.aeron.PublicationClosedException;
import lansaren.util.lang.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rtmath.containers.ObjObjPair;
import rtmath.containers.interfaces.Consumer;
import rtmath.containers.interfaces.LogProcessor;

class QuoteFlowMatchingEngine extends QuoteFlowAdapter {

    /**
     * Registered on every converter as its end-of-transformation listener, so each L2 message a
     * converter produces is passed to publishMarketData.
     */
    private final Consumer<MarketMessageInfo> l2consumer = (message) -> publishMarketData(message);

    @Override
    protected OrderGateway getOrCreateGateway(CharSequence symbol, InstrumentType instrumentType) {

        // Lookup by CharSequence. On a miss a new engine is created unless the map already holds
        // the limit; with a limit of 10 and 10 symbols present, an 11th symbol throws.
        InstrumentData result = this.matchers.get(symbol, null);
        if (result == null) {
            if (matchers.size() >= settings.getSymbolsLimit()) {
                throw new IllegalArgumentException("Symbols limit for this algorithm is reached.");
            }
            String symbolStr = symbol.toString();
            result = new InstrumentData(context.getId(), symbolStr, l3L2ConverterPools, instrumentType);
            this.matchers.put(symbolStr, result);
        }
        return result.matcher;
    }


    /**
     * Orders are attributed to this algorithm's own id as their exchange.
     */
    @Override
    @Alphanumeric
    protected long getExchange(OrderRequest request) {
        return getId();
    }

    @Override
    protected long getFeeFromSecurities(MutableOrderTradeReportEvent event) {
        return Decimal64Utils.ZERO;
    }

    @Override
    protected long getFeeFromRemote(MutableOrderTradeReportEvent tradeEvent) {
        return Decimal64Utils.ZERO;
    }

    /**
     * When leader, with a channel and a non-zero interval, snapshots are published at once and the
     * timer is scheduled for the returned time.
     */
    @Override
    public void onNodeStatusEvent(NodeStatusEvent event) {
        super.onNodeStatusEvent(event);

        if (isLeader() && this.l2FeedChannel != null && !this.settings.getBookSnapshotInterval().isZero()) {
            long nextSnapshotTime = publishMarketSnapshots(clock.time(), null);
            timer.schedule(nextSnapshotTime, this.bookSnapshotTimer, null);
        }
    }

    @Override
    public int doLast(int workDone) {
        // Runs on every duty cycle so a missing or dropped feed channel is retried here.
        openOutputChannelsIfNecessary();
        return super.doLast(workDone);
    }

    public void onMarketMessage(InstrumentMessage message) {

    }

    public void close() {
        CloseHelper.close(l2FeedChannel);
    }

    @Override
    protected void onNodeLeader(QuoteFlowBootstrapHelper bootstrapHelper) {
        super.onNodeLeader(bootstrapHelper);
        // Orders are collected first and sorted by QuoteFlowOrder's own ordering, so they are
        // replayed in that order rather than in iteration order.
        List<QuoteFlowOrder> activeOrders = new ArrayList<>(256);
        bootstrapHelper.iterateActiveOrders((o, c) -> {
            activeOrders.add(o);
            return false;
        }, null);
        Collections.sort(activeOrders);

        for (int i = 0; i < activeOrders.size(); ++i) {
            QuoteFlowOrder order = activeOrders.get(i);
            fillOrderNewRequest(orderNewRequest, order);
            // Creating the gateway here can throw once the symbol limit is reached, which aborts
            // the rest of the replay.
            QFMatchingEngine qfMatchingEngine = (QFMatchingEngine) getOrCreateGateway(orderNewRequest.getSymbol(), orderNewRequest.getInstrumentType());
            qfMatchingEngine.startProcessingHistoricalEvents();
            qfMatchingEngine.sendRequest(orderNewRequest);
            // Restores the order's fill state: the open quantity is working minus executed. For
            // example, working 10 and executed 4 leaves 6 open, with 4 executed at the stored
            // average price.
            qfMatchingEngine.correctOrder(orderNewRequest.getOrderId(), orderNewRequest.getSourceId(), Decimal64Utils.subtract(order.getWorkingQuantity(),
                    order.getTotalExecutedQuantity()), order.getTotalExecutedQuantity(), order.getAvgExecutedPrice());
        }

        // Historical mode is stopped on every engine, including engines no replayed order touched.
        matchers.forEach(matcher -> ((QFMatchingEngine)matcher.matcher).stopProcessingHistoricalEvents());
    }

    private final QuoteFlowMatcherSettings settings;
    private final ReconnectDelay reconnectDelay;
    private L3L2ConverterPools l3L2ConverterPools;
    private MessageChannel<MarketMessageInfo> l2FeedChannel;
    private ArrayList<ObjObjPair<OrderType, TimeInForce>> eligibleOrderParametersList;
    /**
     * One mutable request is reused for each order replayed in onNodeLeader, so it holds only the
     * order currently being sent.
     */
    private final OrderNewRequestInterface orderNewRequest = new OrderNewRequest();

    QuoteFlowMatchingEngine(AlgorithmContext context, String symbols, QuoteFlowMatcherSettings settings,
            L3ConverterSettings l3ConverterSettings) {
        super(context, l3ConverterSettings);

        this.isLocal = settings.isLocal();

        this.reconnectDelay = new ReconnectDelay(context.getClock(), new LinearDelay(1000, 100_000, 1000));

        // The format is "TYPE;TIF" pairs separated by '|'. For example, "A;B|C;D" yields (A,B) and
        // (C,D). A pair without ';' makes substring throw, and a name that is not an enum constant
        // makes valueOf throw.
        if (settings.getEligibleOrderParameters() != null) {
            this.eligibleOrderParametersList = new ArrayList<>();
            String[] parameters = settings.getEligibleOrderParameters().split("\\|");
            for (int i = 0; i < parameters.length; i++) {
                int indexOfDelimiter = parameters[i].indexOf(";");
                OrderType orderType = OrderType.valueOf(parameters[i].substring(0, indexOfDelimiter));
                TimeInForce timeInForce = TimeInForce.valueOf(parameters[i].substring(indexOfDelimiter + 1));
                this.eligibleOrderParametersList.add(new ObjObjPair<>(orderType, timeInForce));
            }
        }

        // Must be assigned before the matchers below are built, because InstrumentData and
        // createEngine read this field and the parsed eligible parameters.
        this.settings = settings;
        this.l2FeedChannel = createOutputFeedChannel(context, settings);

        logger.info("Matcher %s is servicing contracts %s").with(this.name).with(symbols);
        // The same pool is reused by instruments created later in getOrCreateGateway.
        L3L2ConverterPools sharedConverterPool = new L3L2ConverterPools();
        this.l3L2ConverterPools = sharedConverterPool;
        // The split also strips spaces around commas: "X , Y" gives "X" and "Y". Symbols listed
        // here are not checked against the symbols limit.
        for (String symbol : symbols.split("\\s*,\\s*")) {
            InstrumentUpdate instrument = context.getInstrumentSnapshot().get(symbol);
            if (instrument == null) {
                throw new IllegalArgumentException("Symbol is missing from security metadata " + symbol);
            }

            this.matchers.put(symbol, new InstrumentData(context.getId(),
                    symbol,
                    sharedConverterPool,
                    TradingUtils.convert(instrument.getInstrumentType())));
        }
    }

    private void openOutputChannelsIfNecessary() {
        if (!isLeader()) {
            return; // don't open for followers
        }

        // createOutputFeedChannel returns null when the feed is disabled or has no keys. The
        // channel then stays null and creation is attempted again each time the delay expires.
        if (this.l2FeedChannel == null) {
            if (this.reconnectDelay.expired()) {
                try {
                    this.reconnectDelay.onTry();
                    this.l2FeedChannel = createOutputFeedChannel(this.context, settings);
                    this.reconnectDelay.onSuccess();
                } catch (Throwable e) {
                    this.logger.warn("Can't create output feed channel: %s").with(e.getMessage());
                    // Clears a partially assigned channel and lets onFail lengthen the wait before
                    // the next try.
                    Util.close(this.l2FeedChannel);
                    this.l2FeedChannel = null;
                    this.reconnectDelay.onFail();
                }
            }
        }
    }

    /**
     * The topic key takes precedence over the stream key; with neither key, or with the feed
     * disabled, the result is null. The type loader binding PackageHeader to ExtendedPackageHeader
     * is installed only on the topic path.
     */
    private static MessageChannel<MarketMessageInfo> createOutputFeedChannel(AlgorithmContext context, QuoteFlowMatcherSettings settings) {
        if (settings.isOutputFeedEnabled()) {
            MappingTypeLoader typeLoader = new MappingTypeLoader();
            typeLoader.bind(PackageHeader.class.getName(), ExtendedPackageHeader.class);

            if (settings.getFeedTopicKey() != null) {
                return context.createOutputTopic(settings.getFeedTopicKey(), (TopicSettings topicSettings, LoadingOptions lo) -> {
                    topicSettings.setCopyToStream(settings.getFeedStreamKey());

                    // The UDP single-publisher mode is set only when a multi-destination address
                    // is configured.
                    if (settings.getFeedMultiDestinationCastAddress() != null) {
                        topicSettings.setSinglePublisherUdpMode(settings.getFeedMultiDestinationCastAddress());
                    }

                    lo.typeLoader = typeLoader;
                }, PackageHeader.class);
            } else if (settings.getFeedStreamKey() != null) {
                return context.createOutputChannel(settings.getFeedStreamKey(), (StreamOptions options, LoadingOptions lo) -> {
                    // If no stream options are passed, the default buffer settings are left
                    // unchanged.
                    if (options == null) {
                        return;
                    }
                    if (options.bufferOptions == null) {
                        options.bufferOptions = new BufferOptions();
                    }

                    options.bufferOptions.maxBufferSize = settings.getFeedStreamMaxBufferSize();
                }, PackageHeader.class);
            }
        }
        return null;
    }

    /**
     * Per-symbol pair: the engine's market data goes into the converter's sendPackage, and the
     * converter's L2 result goes to l2consumer.
     */
    private final class InstrumentData {

        private InstrumentData(@Alphanumeric long sourceId, String symbol, L3L2ConverterPools sharedConverterPool,
                InstrumentType instrumentType) {

            LogProcessor logger = new LogProcessorAdapter();
            this.instrumentType = instrumentType;
            // Depth snapshots are enabled only when the configured max depth is positive.
            this.l3tol2 = new L3L2ConverterExchange(symbol, sourceId, settings.getMaxSnapshotDepth() > 0,
                    settings.getMaxSnapshotDepth(), L3ReduceType.L2, sharedConverterPool);
            this.l3tol2.addOnEndTransformationListener(l2consumer);
            this.l3tol2.setLogger(logger);
            this.matcher = createEngine(sourceId, symbol, this.l3tol2::sendPackage, logger, instrumentType);
        }

        final L3L2ConverterExchange l3tol2;
        final MatchingEngine matcher;
        /**
         * Passed to getL2Snapshot when periodic snapshots are built.
         */
        InstrumentType instrumentType;
    }

    private final CharSeqToObjMap<CharSequence, InstrumentData> matchers =
            new CharSeqToObjMap<>(32);

    /**
     * Both id arguments of the engine receive sourceId. Trade events go to the adapter's
     * eventConsumer, and any construction failure is rethrown unchecked.
     */
    private MatchingEngine createEngine(@Alphanumeric long sourceId, CharSequence symbol, Consumer<PackageHeaderInfo> feedSink,
                                    LogProcessor logger, InstrumentType instrumentType) {

        try {
            QFMatchingEngine result = new QFMatchingEngine(symbol, sourceId, this.timeProvider, sourceId);
            result.setLogger(logger);
            result.addOnTradeEventListener(this.eventConsumer);
            result.addOnMarketDataListener(feedSink);
            result.setEligibleOrderParameters(this.eligibleOrderParametersList);
            result.setSelfTradingMode(settings.isPreventSelfTrading() ? SelfTradingMode.PREVENT_SELF_TRADING :
                    SelfTradingMode.NO_PREVENT_SELF_TRADING);
            result.setInstrumentType(instrumentType);
            return result;
        } catch (Exception e) {
            throw new RuntimeException("Error creating QF Simulator", e);
        }
    }

    /**
     * Returns the next fire time computed by publishMarketSnapshots.
     */
    private final TimerCallback<Void> bookSnapshotTimer = (now, cookie) -> publishMarketSnapshots(now, cookie);

    private final java.util.function.Consumer<InstrumentData> snapshotPublisher = this::publishMarketSnapshot;

    @Timestamp
    private long publishMarketSnapshots(@Timestamp long now, Void cookie) {
        // Enforced only when assertions are enabled; callers check leadership first.
        assert isLeader() : "leader";

        matchers.forEach(snapshotPublisher);

        // The next time is relative to now: at now 1000 ms with a 5 s interval, the result is
        // 6000.
        return now + settings.getBookSnapshotInterval().toMillis();
    }

    private void publishMarketSnapshot(InstrumentData instrumentData){
        publishMarketData(instrumentData.l3tol2.getL2Snapshot(PackageType.VENDOR_SNAPSHOT,
                instrumentData.instrumentType));
    }

    private void publishMarketData(MarketMessageInfo l2msg) {
        // Messages are dropped while there is no channel or the node is a follower.
        if (l2FeedChannel != null && isLeader()) {
            try {
                if (l2msg instanceof MarketMessageInterface) {
                    ((MarketMessageInterface) l2msg).setTimeStampMs(Long.MIN_VALUE);
                }
                l2FeedChannel.send(l2msg);
            } catch (PublicationClosedException | UncheckedIOException e) {
                // After this the channel is null, so doLast reopens it under the reconnect delay
                // while the node stays leader.
                logger.fatal("Output channel is closed! Stopping market data feed from QUOTEFLOW: %s").with(e);
                CloseHelper.close(l2FeedChannel);
                l2FeedChannel = null;
            }
        }
    }

}

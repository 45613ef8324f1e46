/*
 * Runs a simulated execution venue. Market data for each symbol passes through a chain of quote
 * converters into a per-symbol Simulator or ClassicSimulator gateway, and the base adapter sends
 * order requests to those gateways. Requests going in and order events coming out are each held
 * back by a random latency drawn from latencySettings, then replayed in order through the timer.
 * Each trade report gets a commission from a fee schedule or from cached per-symbol fees, and
 * fills on synthetic instruments can be repeated once per leg. When an output feed is configured
 * and this node is leader, the simulated book is re-published as L2 data and periodic snapshots,
 * and the channel is reopened after failures.
 */
package lansaren.ember.quoteflow.sim;

import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.anvil.message.NodeStatusEvent;
import lansaren.anvil.util.CloseHelper;
import lansaren.anvil.util.ReconnectDelay;
import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.annotation.Timestamp;
import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.anvil.util.delay.LinearDelay;
import lansaren.data.stream.MessageChannel;
import lansaren.ember.message.smd.BondUpdate;
import lansaren.ember.message.smd.CfdUpdate;
import lansaren.ember.message.smd.CurrencyUpdate;
import lansaren.ember.message.smd.CustomInstrumentUpdate;
import lansaren.ember.message.smd.EquityUpdate;
import lansaren.ember.message.smd.EtfUpdate;
import lansaren.ember.message.smd.FutureUpdate;
import lansaren.ember.message.smd.IndexUpdate;
import lansaren.ember.message.smd.OptionUpdate;
import lansaren.ember.message.smd.SyntheticLeg;
import lansaren.ember.message.smd.SyntheticUpdate;
import lansaren.ember.message.trade.AggressorIndicator;
import lansaren.ember.message.trade.MultiLegReportingType;
import lansaren.ember.message.trade.MutableOrderCancelRequest;
import lansaren.ember.message.trade.MutableOrderNewRequest;
import lansaren.ember.message.trade.MutableOrderReplaceRequest;
import lansaren.ember.message.trade.MutableOrderTradeReportEvent;
import lansaren.ember.message.trade.MutableSessionStatusEvent;
import lansaren.ember.message.trade.OrderCancelRequest;
import lansaren.ember.message.trade.OrderReplaceRequest;
import lansaren.ember.message.trade.OrderRequest;
import lansaren.ember.message.trade.SessionStatus;
import lansaren.ember.message.trade.Side;
import lansaren.ember.message.trade.TradeApiMessage;
import lansaren.ember.quoteflow.common.L3ConverterSettings;
import lansaren.ember.quoteflow.common.QuoteFlowAdapter;
import lansaren.ember.quoteflow.common.QuoteFlowBootstrapHelper;
import lansaren.ember.quoteflow.common.QuoteFlowOrder;
import lansaren.ember.service.SessionEventHandler;
import lansaren.ember.service.algorithm.AlgorithmContext;
import lansaren.ember.service.algorithm.util.LogProcessorAdapter;
import lansaren.ember.service.data.SimInstrumentInfo;
import lansaren.ember.service.fees.FeeScheduleLookup;
import lansaren.ember.service.price.api.PricingService;
import lansaren.qsrv.hf.pub.InstrumentMessage;
import lansaren.qsrv.hf.pub.InstrumentType;
import lansaren.qsrv.hf.pub.MappingTypeLoader;
import lansaren.qsrv.hf.tickdb.pub.BufferOptions;
import lansaren.qsrv.hf.tickdb.pub.LoadingOptions;
import lansaren.qsrv.hf.tickdb.pub.StreamOptions;
import lansaren.qsrv.hf.tickdb.pub.topic.settings.TopicSettings;
import lansaren.quoteflow.DataProcessor;
import lansaren.quoteflow.LegacyToUniversalConverter;
import lansaren.quoteflow.l1l2converter.L1L2ConverterFull;
import lansaren.quoteflow.l2l3converter.L2L3ConverterFull;
import lansaren.quoteflow.l3l2converter.L3L2ConverterFull;
import lansaren.quoteflow.l3l2converter.L3L2ConverterPools;
import lansaren.quoteflow.l3l2converter.interfaces.L3ReduceType;
import lansaren.quoteflow.trading.ExecutionMode;
import lansaren.quoteflow.trading.Simulator;
import lansaren.quoteflow.trading.StopOrdersExecutionMode;
import lansaren.quoteflow.trading.classic.ClassicSimulator;
import lansaren.quoteflow.trading.interfaces.OrderGateway;
import lansaren.quoteflow.utils.ExtendedPackageHeader;
import lansaren.securitymaster.messages.CryptoCurrency;
import lansaren.timebase.api.messages.MarketMessageInfo;
import lansaren.timebase.api.messages.MarketMessageInterface;
import lansaren.timebase.api.messages.securities.GenericInstrument;
import lansaren.timebase.api.messages.trade.OrderEventInfo;
import lansaren.timebase.api.messages.trade.OrderNewRequest;
import lansaren.timebase.api.messages.trade.OrderNewRequestInterface;
import lansaren.timebase.api.messages.trade.OrderType;
import lansaren.timebase.api.messages.trade.TimeInForce;
import lansaren.timebase.api.messages.universal.PackageHeader;
import lansaren.timebase.api.messages.universal.PackageHeaderInfo;
import lansaren.timebase.api.messages.universal.PackageType;
import lansaren.util.collections.CharSequenceToObjectMapQuick;
import lansaren.util.collections.generated.IntegerArrayList;
import lansaren.util.collections.generated.ObjectList;
import lansaren.util.io.UncheckedIOException;
import lansaren.util.io.aeron.PublicationClosedException;
import lansaren.util.lang.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import rtmath.containers.AlphanumericUtils;
import rtmath.containers.ObjObjPair;
import rtmath.containers.generated.LongLongPair;
import rtmath.containers.interfaces.Consumer;
import rtmath.containers.interfaces.LogProcessor;
import rtmath.containers.interfaces.TimeProvider;

final class QuoteFlowTradeSimulator extends QuoteFlowAdapter {

    /**
     * Seeded with 1 in the constructor, so the latency sequence repeats from run to run unless
     * enableTestMode reseeds it.
     */
    private final Random random = new Random();
    /**
     * When null, getLatency returns 0 and every request and event is handled at once with no
     * timer.
     */
    private final UniformDistributionParameters latencySettings;
    /**
     * Receives the output of each symbol's DataProcessor chain and passes it to processMarketData.
     */
    private final Consumer<MarketMessageInfo> dataConsumer = (MarketMessageInfo msg) -> processMarketData(msg);
    /**
     * Last timestamp handed out for delayed incoming requests. Zero means none has been scheduled
     * yet.
     */
    private long nextIncomingDelayedTimestamp = 0;
    /**
     * One PerInstrumentData per symbol, created lazily. Its size is capped by symbolsLimit.
     */
    private final CharSequenceToObjectMapQuick<PerInstrumentData> simulators = new CharSequenceToObjectMapQuick<>(32);
    /**
     * Same role as nextIncomingDelayedTimestamp, but kept separately for outgoing events so the
     * two streams are sequenced independently.
     */
    private long nextOutgoingDelayedTimestamp = 0;
    /**
     * Listener attached to every simulator. It routes trade events through processSimulatorEvent
     * so they can be delayed.
     */
    private final Consumer<OrderEventInfo>  delayedEventConsumer = (OrderEventInfo event) -> processSimulatorEvent(event);
    private final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
    private boolean testModeEnabled;
    /**
     * Null until created, after a publish failure, or when output is disabled.
     * openOutputChannelsIfNecessary retries creation while it is null.
     */
    private MessageChannel<MarketMessageInfo> l2FeedChannel = null;
    private final ReconnectDelay reconnectDelay;
    private final ExecutionMode executionMode;
    private final QFSecurityMetadataService smp;

    private boolean                 l2Output = false;
    private int                     l2Depth;
    private Duration                bookSnapshotInterval;
    private L3L2ConverterPools      sharedConverterPools;
    /**
     * Pairs parsed from the eligibleOrderParameters string. Null when none was given, and passed
     * to each Simulator as is.
     */
    private ArrayList<ObjObjPair<OrderType, TimeInForce>> eligibleOrderParametersList;
    private IntegerArrayList        copiedCustomAttributes = new IntegerArrayList();
    private final boolean supportLegacyMarketDataFormat;
    private SessionEventHandler sessionEventHandler;
    private final MutableSessionStatusEvent statusEvent = new MutableSessionStatusEvent();
    private final QuoteFlowSimulatorSettings settings;
    private final int symbolsLimit;
    private final OrderNewRequestInterface orderNewRequest = new OrderNewRequest();
    /**
     * Pairs of (real exchange, simulator exchange) encoded as alphanumeric longs. The fee lookups
     * translate a simulator exchange id back to the real one through these pairs.
     */
    private ArrayList<LongLongPair>  exchangeMappings = new ArrayList<>();

    private boolean processHistoricalData = false;
    private boolean supportL1DataFormat = false;
    private boolean useClassicSimulator = false;
    private boolean generateExecutionForLegs = false;
    private StopOrdersExecutionMode stopOrdersExecutionMode = StopOrdersExecutionMode.EXECUTE_BY_OPPOSITE_SIDE_PRICE;

    private final PricingService pricingService;

    /**
     * Base constructor. It sets up latency, reconnect pacing, the metadata service and the
     * execution mode. It enables no L2 output, so l2Output stays false.
     */
    QuoteFlowTradeSimulator(AlgorithmContext context, L3ConverterSettings l3ConverterSettings, QuoteFlowSimulatorSettings simulatorSettings,
                            UniformDistributionParameters latencySettings, boolean supportLegacyMarketDataFormat,
                            int symbolsLimit, boolean isLocal, ExecutionMode executionMode)
    {
        super(context, l3ConverterSettings);
        this.settings = simulatorSettings;
        this.reconnectDelay = new ReconnectDelay(context.getClock(), new LinearDelay(1000, 100000, 1000));
        this.isLocal = isLocal;
        this.latencySettings = latencySettings;
        this.supportLegacyMarketDataFormat = supportLegacyMarketDataFormat;
        this.sessionEventHandler = context.getSessionEventHandler();
        this.symbolsLimit = symbolsLimit;
        // A null mode falls back to PESSIMISTIC.
        this.executionMode = executionMode != null ? executionMode : ExecutionMode.PESSIMISTIC;
        this.pricingService = context.getPricingService();
        // Sized from the current instrument snapshot. It is kept in step by the onXxxUpdate
        // overrides and used for exchange and leg lookups.
        this.smp = new QFSecurityMetadataService(pricingService, context.getInstrumentSnapshot().size());

        random.setSeed(1);
        logger.info("%s Simulator will be working in %s mode").withAlphanumeric(getId()).with(this.executionMode);
    }

    /**
     * Full constructor. It parses the delimited option strings and, when simulator settings are
     * present, enables L2 output and tries to open the output channel.
     */
    QuoteFlowTradeSimulator(AlgorithmContext context, L3ConverterSettings l3ConverterSettings, QuoteFlowSimulatorSettings simulatorSettings,
                            String eligibleOrderParameters, UniformDistributionParameters latencySettings, boolean supportLegacyMarketDataFormat,
                            String exchangeMapping, int symbolsLimit, boolean isLocal, ExecutionMode executionMode, String copiedCustomAttributes,
                            boolean processHistoricalData, StopOrdersExecutionMode stopOrdersExecutionMode, boolean supportL1DataFormat, boolean useClassicSimulator,
                            boolean generateExecutionForLegs)
    {
        this(context, l3ConverterSettings, simulatorSettings, latencySettings, supportLegacyMarketDataFormat, symbolsLimit, isLocal, executionMode);
        this.processHistoricalData = processHistoricalData;
        // A null mode falls back to EXECUTE_BY_OPPOSITE_SIDE_PRICE, the same value the field
        // starts with.
        this.stopOrdersExecutionMode = stopOrdersExecutionMode != null ? stopOrdersExecutionMode : StopOrdersExecutionMode.EXECUTE_BY_OPPOSITE_SIDE_PRICE;
        this.supportL1DataFormat = supportL1DataFormat;
        this.useClassicSimulator = useClassicSimulator;
        this.generateExecutionForLegs = generateExecutionForLegs;

        // The format is "TYPE;TIF|TYPE;TIF", for example "LIMIT;DAY" gives (LIMIT, DAY). Names
        // must match the enum constants or valueOf throws IllegalArgumentException. An entry
        // without ';' makes substring throw.
        if (eligibleOrderParameters != null) {
            eligibleOrderParametersList = new ArrayList<>();
            String [] parameters = eligibleOrderParameters.split("\\|");
            for (int i = 0; i < parameters.length; i++) {
                int indexOfDelimiter = parameters[i].indexOf(";");
                OrderType orderType = OrderType.valueOf(parameters[i].substring(0, indexOfDelimiter));
                TimeInForce tif = TimeInForce.valueOf(parameters[i].substring(indexOfDelimiter+1));
                eligibleOrderParametersList.add(new ObjObjPair<OrderType, TimeInForce>(orderType, tif));
            }
        }

        // The format is "REAL;SIM|REAL;SIM". Each side is encoded with AlphanumericCodec and
        // stored as (real, simulator).
        if (exchangeMapping != null) {
            String [] exchanges = exchangeMapping.split("\\|");
            for (int i = 0; i < exchanges.length; i++) {
                int indexOfDelimiter = exchanges[i].indexOf(";");
                long realExchange = AlphanumericCodec.encode(exchanges[i].substring(0, indexOfDelimiter));
                long simulatorExchange = AlphanumericCodec.encode(exchanges[i].substring(indexOfDelimiter+1));
                exchangeMappings.add(new LongLongPair(realExchange, simulatorExchange));
            }
        }

        // The format is integers separated by ';', for example "5;7" adds 5 and 7. A non-numeric
        // entry throws NumberFormatException.
        if (copiedCustomAttributes != null) {
            String [] attributes = copiedCustomAttributes.split(";");
            for (int i = 0; i < attributes.length; i++) {
                this.copiedCustomAttributes.add(Integer.parseInt(attributes[i]));
            }
        }

        // Without settings the constructor stops here, so l2Output stays false, no converter pools
        // exist and no output channel is opened.
        if (simulatorSettings == null) {
            return;
        }

        l2Depth = simulatorSettings.getMaxSnapshotDepth();
        bookSnapshotInterval = simulatorSettings.getBookSnapshotInterval();
        sharedConverterPools = new L3L2ConverterPools();
        // This may return null when output is disabled in the settings. l2Output is still set, so
        // L3-to-L2 converters are built for each symbol either way.
        l2FeedChannel = createOutputFeedChannel(context, simulatorSettings);
        l2Output  = true;
    }

    /**
     * Called from doLast on every work cycle. It makes at most one attempt each time
     * reconnectDelay expires, and only on the leader.
     */
    private void openOutputChannelsIfNecessary() {
        if (isLeader() && l2FeedChannel == null && reconnectDelay.expired()) {
            try {
                // Each attempt is reported to reconnectDelay, so a failure makes the next try wait
                // for a new expiry. onSuccess is also called when the channel comes back null
                // because output is disabled.
                reconnectDelay.onTry();
                l2FeedChannel = createOutputFeedChannel(context, settings);
                reconnectDelay.onSuccess();
            } catch (Throwable e) {
                logger.warn("Can't create output feed channel: %s").with(e.getMessage());
                // Closes any partly created channel before it is cleared, so the next attempt
                // starts from null.
                Util.close(l2FeedChannel);
                l2FeedChannel = null;
                reconnectDelay.onFail();
            }
        }
    }

    /**
     * Returns null unless output is enabled and a topic or stream key is set. A topic key takes
     * precedence over a stream key.
     */
    private static MessageChannel<MarketMessageInfo> createOutputFeedChannel(AlgorithmContext context, QuoteFlowSimulatorSettings settings) {
        if (settings != null && settings.isOutputFeedEnabled()) {

            MappingTypeLoader typeLoader = new MappingTypeLoader();
            // Binds PackageHeader to ExtendedPackageHeader, so messages loaded from the topic come
            // back as the extended header type.
            typeLoader.bind(PackageHeader.class.getName(), ExtendedPackageHeader.class);

            if (settings.getFeedTopicKey() != null) {
                return context.createOutputTopic(settings.getFeedTopicKey(),
                        (TopicSettings topicSettings, LoadingOptions loadingOptions) -> {
                            // The topic is also copied into the feed stream. When a multicast
                            // address is configured, the topic switches to single-publisher UDP
                            // mode on it.
                            topicSettings.setCopyToStream(settings.getFeedStreamKey());
                            if (settings.getFeedMultiDestinationCastAddress() != null) {
                                topicSettings.setSinglePublisherUdpMode(settings.getFeedMultiDestinationCastAddress());
                            }
                            loadingOptions.typeLoader = typeLoader;
                        },  PackageHeader.class);
            }
            else if (settings.getFeedStreamKey() != null) {
                return context.createOutputChannel(settings.getFeedStreamKey(),
                        (StreamOptions streamOptions, LoadingOptions loadingOptions) -> {
                            // If the stream already exists, no StreamOptions are supplied and
                            // nothing is set. Otherwise the buffer options are created if absent
                            // and their max size comes from the settings.
                            if (streamOptions == null) {
                                return;
                            }
                            if (streamOptions.bufferOptions == null) {
                                streamOptions.bufferOptions = new BufferOptions();
                            }
                            streamOptions.bufferOptions.maxBufferSize = settings.getFeedStreamMaxBufferSize();
                        },  PackageHeader.class);
            }
        }
        return null;
    }

    /**
     * End of a symbol's converter chain. Only PackageHeaderInfo packages update the book. The
     * gateway's type, chosen by useClassicSimulator, decides which update method runs.
     */
    private void processMarketData(MarketMessageInfo msg) {
        if (msg instanceof PackageHeaderInfo) {
            OrderGateway gateway = getOrCreateGateway(msg.getSymbol(), msg.getInstrumentType());

            if (gateway instanceof Simulator) {
                ((Simulator) gateway).updateByData((PackageHeaderInfo) msg);
            }

            if (gateway instanceof ClassicSimulator) {
                ((ClassicSimulator) gateway).updateByMarketData((PackageHeaderInfo) msg);
            }
        }
    }

    /**
     * Entry point for raw market messages. It creates the symbol's processor chain on first use,
     * which throws once symbolsLimit is reached.
     */
    public void onMarketMessage(InstrumentMessage message) {
        if (message instanceof MarketMessageInfo) {
                getOrCreateDataProcessor(message.getSymbol(), message.getInstrumentType()).sendPackage(
                        (MarketMessageInfo) message);
        }
    }

    /**
     * Per-symbol state. Only one of simulator and classicSimulator is set, depending on the
     * constructor. l3L2ConverterFull is set only by the L2-output constructor.
     */
    static final class PerInstrumentData {
        private final DataProcessor dataProcessor;
        private Simulator simulator = null;
        private ClassicSimulator classicSimulator = null;
        private L3L2ConverterFull l3L2ConverterFull;
        private InstrumentType instrumentType;

        PerInstrumentData(InstrumentType instrumentType, DataProcessor dataProcessor, Simulator simulator, Consumer<OrderEventInfo> eventConsumer,
                          ExecutionMode executionMode)
        {
            this.dataProcessor = dataProcessor;
            this.simulator = simulator;
            this.simulator.addOnTradeEventListener(eventConsumer);
            this.instrumentType = instrumentType;
            this.simulator.setInstrumentType(instrumentType);
            this.simulator.setExecutionMode(executionMode);
        }

        PerInstrumentData(InstrumentType instrumentType, DataProcessor dataProcessor, ClassicSimulator simulator, Consumer<OrderEventInfo> eventConsumer)
        {
            this.dataProcessor = dataProcessor;
            this.classicSimulator = simulator;
            this.classicSimulator.addOnTradeEventListener(eventConsumer);
            this.classicSimulator.setInstrumentType(instrumentType);
            this.instrumentType = instrumentType;
        }

        /**
         * With L2 output on, every L3 message from the simulator goes into the converter, and the
         * converter's L2 result goes to l2Consumer, which publishes it.
         */
        PerInstrumentData(InstrumentType instrumentType, DataProcessor dataProcessor, Simulator simulator, L3L2ConverterFull converterFull, Consumer<OrderEventInfo> eventConsumer,
                          Consumer<MarketMessageInfo> l2Consumer, ExecutionMode executionMode)
        {
            this.dataProcessor = dataProcessor;
            this.simulator = simulator;
            this.simulator.addOnTradeEventListener(eventConsumer);
            this.l3L2ConverterFull = converterFull;
            this.simulator.addOnL3MessagesListener(message -> converterFull.sendPackage(message));
            converterFull.addOnEndTransformationListener(l2Consumer);
            this.instrumentType = instrumentType;
            this.simulator.setInstrumentType(instrumentType);
            this.simulator.setExecutionMode(executionMode);
        }
    }

    private DataProcessor getOrCreateDataProcessor(CharSequence symbol, InstrumentType instrumentType) {
        return getOrCreateInstrumentData(symbol, instrumentType).dataProcessor;
    }

    /**
     * Returns the classic simulator in classic mode and the Simulator otherwise, creating the
     * symbol's state if needed.
     */
    @Override
    protected OrderGateway getOrCreateGateway(CharSequence symbol, InstrumentType instrumentType) {
        PerInstrumentData result = getOrCreateInstrumentData(symbol, instrumentType);
        if (useClassicSimulator) {
            return result.classicSimulator;
        }

        return result.simulator;
    }

    /**
     * In non-classic mode the classicSimulator field is never set, so this returns null.
     */
    public ClassicSimulator getOrCreateClassicGateway(CharSequence symbol,InstrumentType instrumentType) {
        return getOrCreateInstrumentData(symbol, instrumentType).classicSimulator;
    }

    private PerInstrumentData getOrCreateInstrumentData(CharSequence symbol, InstrumentType instrumentType) {
        PerInstrumentData result = simulators.get(symbol, null);
        if (result == null) {
            // The check runs only when a new symbol is about to be added. Symbols already known
            // keep working after the limit is reached.
            if (simulators.size() == symbolsLimit) {
                throw new IllegalArgumentException("Symbols limit for this algorithm is reached.");
            }

            // The map keeps a String copy as its key, so later changes to a reused CharSequence
            // cannot alter stored keys.
            String symbolStr = symbol.toString();

            // Classic mode feeds the ClassicSimulator through the legacy-to-universal converter
            // only, with no L2-to-L3 stage.
            if (useClassicSimulator) {
                result = new PerInstrumentData(instrumentType, createL1MarketFeedAdapter(symbolStr, dataConsumer), createQuoteFlowClassicSimulator(symbolStr, instrumentType, timeProvider), delayedEventConsumer);
            }
            else {
                // With L2 output, each symbol gets its own L3-to-L2 converter that shares
                // sharedConverterPools, and its output goes to publishMarketData.
                if (l2Output) {
                    result = new PerInstrumentData(instrumentType, createMarketFeedAdapter(symbolStr, dataConsumer, timeProvider,
                            l3ConverterSettings, supportLegacyMarketDataFormat, supportL1DataFormat),
                            createQuoteFlowSimulator(symbolStr, instrumentType, timeProvider, eligibleOrderParametersList,  exchangeMappings, copiedCustomAttributes, stopOrdersExecutionMode),
                            createL3L2Converter(symbolStr, L3ReduceType.L2, l2Depth, sharedConverterPools),
                            delayedEventConsumer, (MarketMessageInfo message) -> publishMarketData(message), executionMode);
                } else {
                    result = new PerInstrumentData(instrumentType, createMarketFeedAdapter(symbolStr, dataConsumer, timeProvider,
                            l3ConverterSettings, supportLegacyMarketDataFormat, supportL1DataFormat),
                            createQuoteFlowSimulator(symbolStr, instrumentType, timeProvider, eligibleOrderParametersList,  exchangeMappings, copiedCustomAttributes, stopOrdersExecutionMode), delayedEventConsumer, executionMode);
                }
            }
            simulators.put(symbolStr, result);
        }
        return result;
    }

    /**
     * Wraps any construction failure in a RuntimeException naming the converter, so callers see a
     * single unchecked type.
     */
    private static L3L2ConverterFull createL3L2Converter(CharSequence symbol, L3ReduceType reduceType, int l2Depth, L3L2ConverterPools sharedConverterPools) {
        try {
            L3L2ConverterFull converterFull = new L3L2ConverterFull(
                    symbol, true, l2Depth, reduceType, sharedConverterPools);
            LogProcessor logger = new LogProcessorAdapter();
            converterFull.setLogger(logger);
            return converterFull;
        } catch (Exception e) {
            throw new RuntimeException("Error creating L3L2ConverterFull", e);
        }
    }

    private static Simulator createQuoteFlowSimulator(CharSequence symbol, InstrumentType instrumentType, TimeProvider timeProvider, ArrayList<ObjObjPair<OrderType, TimeInForce>> eligibleOrderList, ArrayList<LongLongPair> exchangeMappings, IntegerArrayList copiedCustomAttributes, StopOrdersExecutionMode stopOrdersExecutionMode) {
        try {
            Simulator result = new Simulator(symbol, timeProvider);
            LogProcessor logger = new LogProcessorAdapter();
            result.setLogger(logger);
            result.setStopOrdersExecutionMode(stopOrdersExecutionMode);
            result.setEligibleOrderParameters(eligibleOrderList);
            result.setInstrumentType(instrumentType);
            // An empty mapping list is passed as null, so the Simulator gets null rather than an
            // empty list when no mappings were configured.
            result.setSimulatorMappings(exchangeMappings == null || exchangeMappings.isEmpty() ? null :exchangeMappings);
            // Copied attribute ids are set only when at least one was configured.
            if (copiedCustomAttributes.size()>0) {
                result.setCopiedAttributesId(copiedCustomAttributes);
            }
            return result;
        } catch (Exception e) {
            throw new RuntimeException("Error creating QF Simulator", e);
        }
    }

    private static ClassicSimulator createQuoteFlowClassicSimulator(CharSequence symbol, InstrumentType instrumentType, TimeProvider timeProvider) {
        try {
            ClassicSimulator result = new ClassicSimulator(symbol, timeProvider);
            LogProcessor logger = new LogProcessorAdapter();
            result.setLogger(logger);
            result.setInstrumentType(instrumentType);
            return result;
        } catch (Exception e) {
            throw new RuntimeException("Error creating QF Classic Simulator", e);
        }
    }

    private static DataProcessor createL1MarketFeedAdapter(CharSequence symbol, Consumer<MarketMessageInfo> consumer) {
        try {
            LogProcessor logger = new LogProcessorAdapter();
            LegacyToUniversalConverter legacyToUniversal = new LegacyToUniversalConverter();
            legacyToUniversal.setLogger(logger);
            legacyToUniversal.addOnEndTransformationListener(consumer);
            return legacyToUniversal;
        } catch (Exception e) {
            throw new IllegalArgumentException("Error creating L1 feed adapter: " + e.getMessage(), e);
        }
    }

    /**
     * Builds the chain legacy → L1-to-L2 → L2-to-L3 → consumer and returns its entry point. With
     * both flags the entry is the legacy converter feeding L1-to-L2. With legacy only, it is the
     * legacy converter feeding L2-to-L3. With L1 only, it is L1-to-L2. With neither, it is
     * L2-to-L3 directly.
     */
    private static DataProcessor createMarketFeedAdapter(CharSequence symbol, Consumer<MarketMessageInfo> consumer, TimeProvider timeProvider, L3ConverterSettings converter, boolean supportLegacyMarketDataFormat, boolean supportL1DataFormat) {
        try {
            LogProcessor logger = new LogProcessorAdapter();
            L2L3ConverterFull l2ToL3 = new L2L3ConverterFull(symbol, converter.getSizeOfWindowAfterInTime(), converter.getSizeOfWindowAfterInMessages(), converter.getSizeOfWindowBeforeInTime(), converter.getSizeOfWindowBeforeInMessages(), timeProvider);
            l2ToL3.setLogger(logger);
            l2ToL3.addOnEndTransformationListener(consumer);
            L1L2ConverterFull l1ToL2 = null;

            if (supportL1DataFormat) {
                l1ToL2 = new L1L2ConverterFull(symbol);
                l1ToL2.setLogger(logger);
                l1ToL2.addOnEndTransformationListener(message -> l2ToL3.sendPackage(message));
            }

            if (supportLegacyMarketDataFormat) {
                LegacyToUniversalConverter legacyToUniversal = new LegacyToUniversalConverter();
                legacyToUniversal.setLogger(logger);

                if (supportL1DataFormat) {
                    // A final copy is needed because l1ToL2 is reassigned above, so the lambda
                    // cannot capture it directly.
                    final L1L2ConverterFull l1ToL2Final = l1ToL2;
                    legacyToUniversal.addOnEndTransformationListener(message -> l1ToL2Final.sendPackage(message));
                    return legacyToUniversal;
                }
                else {
                    legacyToUniversal.addOnEndTransformationListener(message -> l2ToL3.sendPackage(message));
                    return legacyToUniversal;
                }
            }

            if (!supportL1DataFormat) {
                return l2ToL3;
            }

            return l1ToL2;
        } catch (Exception e) {
            throw new IllegalArgumentException("Error creating Feed Adapters: " + e.getMessage(), e);
        }
    }

    /**
     * Outgoing side of the latency model. Events with zero or negative delay go straight to
     * eventConsumer. Others are cloned and scheduled, so the scheduled copy is not affected by
     * later changes to the object passed in.
     */
    private void processSimulatorEvent(final OrderEventInfo event) {
        long delay = getLatency();
        if (testModeEnabled)
            logger.info().append(getClockTime()).append(" Process SimulatorEvent with Delay ").append(delay).append(" ").append(event.getEventType()).commit();
        if(delay <= 0) {
            eventConsumer.accept(event);
        } else {
            getTimer().schedule(getNextTimestampForOutgoingTimer(delay),
                    (long timestamp, OrderEventInfo message) -> onTimerOutgoingEvent(timestamp, message),
                    event.clone());
        }
    }

    // Returns NaN when no fee is known for the symbol
    @Override
    protected long getFeeFromSecurities(MutableOrderTradeReportEvent event) {
        // Starts from the event's exchange. If a mapping's simulator exchange matches, the first
        // match's real exchange is used instead, so the key is "SYMBOL.REALEXCHANGE".
        long exchangeId = event.getExchangeId();
        for (int i = 0; i < exchangeMappings.size(); i++) {
            if (event.getExchangeId() == exchangeMappings.get(i).getSecond()) {
                exchangeId = exchangeMappings.get(i).getFirst();
                break;
            }
        }
        AlphanumericUtils.assignAlphanumeric(exchangeForSearch, exchangeId);
        symbolForSearch.assign(event.getSymbol()).append(".").append(exchangeForSearch);
        LongLongPair fees = feesFromSecurities.get(symbolForSearch);
        if (fees != null) {
            // Pairs are (maker, taker). An aggressive order initiator pays the taker fee in the
            // second slot, and every other case pays the maker fee.
            if (event.getAggressorSide() == AggressorIndicator.ORDER_INITIATOR_IS_AGGRESSOR) {
                return fees.getSecond();
            } else {
                return fees.getFirst();
            }
        }
        return Decimal64Utils.NaN;
    }

    /**
     * Like getFeeFromSecurities, but it reads the remote-master cache. On a miss it asks the
     * remote security metadata provider and caches the answer, so each key is looked up remotely
     * at most once.
     */
    @Override
    protected long getFeeFromRemote(MutableOrderTradeReportEvent tradeEvent) {
        long exchangeId = tradeEvent.getExchangeId();
        for (int i = 0; i < exchangeMappings.size(); i++) {
            if (tradeEvent.getExchangeId() == exchangeMappings.get(i).getSecond()) {
                exchangeId = exchangeMappings.get(i).getFirst();
                break;
            }
        }
        AlphanumericUtils.assignAlphanumeric(exchangeForSearch, exchangeId);
        symbolForSearch.assign(tradeEvent.getSymbol()).append(".").append(exchangeForSearch);
        LongLongPair fees = feesFromRemoteMaster.get(symbolForSearch);
        if (fees != null) {
            if (tradeEvent.getAggressorSide() == AggressorIndicator.ORDER_INITIATOR_IS_AGGRESSOR) {
                return fees.getSecond();
            }
            else {
                return fees.getFirst();
            }
        }
        else {
            GenericInstrument instrument = context.getRemoteSecurityMetadataProvider().getInstrument(AlphanumericUtils.toString(exchangeId), tradeEvent.getSymbol().toString());
            // Only CryptoCurrency instruments carry maker and taker commissions. They are cached
            // as (maker, taker) to match the order used by the lookups.
            if (instrument instanceof CryptoCurrency) {
                CryptoCurrency currency = (CryptoCurrency) instrument;
                feesFromRemoteMaster.set(symbolForSearch.clone(),new LongLongPair(currency.getMakerCommission(),currency.getTakerCommission()));
                if (tradeEvent.getAggressorSide() == AggressorIndicator.ORDER_INITIATOR_IS_AGGRESSOR) {
                    return currency.getTakerCommission();
                }
                else {
                    return currency.getMakerCommission();
                }
            }
            else {
                // A NaN pair is cached for instruments without fees, so later trades on the same
                // key return NaN from the map without another remote query.
                feesFromRemoteMaster.set(symbolForSearch.clone(),new LongLongPair(Decimal64Utils.NaN,Decimal64Utils.NaN));
                return Decimal64Utils.NaN;
            }
        }
    }

    /**
     * Always resets the commission to zero first. Any exception is logged and leaves the event
     * with whatever commission had been set by then.
     */
    private void addFee(MutableOrderTradeReportEvent tradeEvent) {
        try {
            tradeEvent.setCommission(Decimal64Utils.ZERO);

            if (feeScheduleLookup == null) {
                return;
            }

            // A fee schedule for the exchange takes precedence. Without one, the local flag
            // decides whether the securities cache or the remote master is tried first, with the
            // other as fallback.
            FeeScheduleLookup lookup = feeScheduleLookup.getFeeSchedule(tradeEvent.getExchangeId());
            long fee = Decimal64Utils.NaN;
            if (lookup != null) {
                if (tradeEvent.getAggressorSide() == AggressorIndicator.ORDER_INITIATOR_IS_AGGRESSOR) {
                    fee = lookup.getTakerFee(tradeEvent.getSymbol());
                }
                else {
                    fee = lookup.getMakerFee(tradeEvent.getSymbol());
                }
            }
            else {
                if (isLocal) {
                    fee = getFeeFromSecurities(tradeEvent);
                    if (Decimal64Utils.isNaN(fee)) {
                        fee = getFeeFromRemote(tradeEvent);
                    }
                } else {
                    fee = getFeeFromRemote(tradeEvent);
                    if (Decimal64Utils.isNaN(fee)) {
                        fee = getFeeFromSecurities(tradeEvent);
                    }
                }
            }
            // A fee that is still NaN after every source is treated as zero, so the commission
            // becomes zero rather than NaN.
            if (Decimal64Utils.isNaN(fee)) {
                fee = Decimal64Utils.ZERO;
            }
            // The fee is a percentage of notional. For price 100, quantity 2 and fee 0.1, the
            // commission is 200 × 0.001 = 0.2.
            tradeEvent.setCommission(Decimal64Utils.multiply(
                    Decimal64Utils.multiply(tradeEvent.getTradePrice(), tradeEvent.getTradeQuantity()),
                    (Decimal64Utils.multiply(fee, Decimal64Utils.ONE_HUNDREDTH))
            ));
        } catch (Throwable e) {
            logger.error().append("Error in fees processing: ").append(e).commit();
        }
    }

    @lansaren.anvil.util.annotation.Duration
    private long getLatency() {
        // The latency is uniform between min and max, then scaled by 1000 and rounded. For min
        // 0.5, max 1.5 and nextDouble 0.25, 0.25 × 1.0 + 0.5 = 0.75 gives 750.
        if (latencySettings == null) {
            return 0;
        }
        double latency = random.nextDouble() * (latencySettings.getMaxValue() - latencySettings.getMinValue())
                + latencySettings.getMinValue();
        return Math.round(latency * 1000d);
    }

    /**
     * Timer callback for delayed requests. It calls the super handlers directly, because this
     * class's overrides would apply latency a second time.
     */
    private long onTimerEvent(long timestamp, TradeApiMessage message) {
        if (testModeEnabled)
            logger.info().append(getClockTime()).append(" Process delayed IncomingEvent ").append(message).commit();
        if (message instanceof MutableOrderNewRequest) {
            super.handleNewOrderRequest((MutableOrderNewRequest) message);
        } else if (message instanceof MutableOrderReplaceRequest) {
            super.handleOrderReplaceRequest((MutableOrderReplaceRequest) message);
        } else if (message instanceof MutableOrderCancelRequest) {
            super.handleOrderCancelRequest((MutableOrderCancelRequest) message);
        }
        // Returns Long.MIN_VALUE as the timer result instead of a follow-up time such as the one
        // publishMarketSnapshots returns.
        return Long.MIN_VALUE;
    }

    /**
     * Timer callback for delayed outgoing events. It hands the cloned event to eventConsumer, the
     * same target used when there is no delay.
     */
    private long onTimerOutgoingEvent(long timestamp, OrderEventInfo event) {
        if (testModeEnabled)
            logger.info().append(getClockTime()).append(" Process delayed OutgoingEvent ").append(event).commit();
        eventConsumer.accept(event);
        return Long.MIN_VALUE;
    }

    // Each delayed event gets a distinct, strictly increasing timestamp to keep their order
    private long getNextTimestampForIncomingTimer(long delay) {
        // With current time 1000 and delay 5 the result is 1005. A second call at 1000 with delay
        // 3 gives max(1003, 1005) + 1 = 1006. The first call after start, while the field is zero,
        // uses the raw time.
        long time = getCurrentTime() + delay;
        if(nextIncomingDelayedTimestamp == 0)
            nextIncomingDelayedTimestamp = time;
        else
            nextIncomingDelayedTimestamp = Math.max(
                    time,
                    nextIncomingDelayedTimestamp) + 1;
        return nextIncomingDelayedTimestamp;
    }

    /**
     * Same sequencing as the incoming timer, but with its own counter so request and event
     * timelines do not push each other forward.
     */
    @lansaren.anvil.util.annotation.Duration
    private long getNextTimestampForOutgoingTimer(long delay) {
        long time = getCurrentTime() + delay;
        if(nextOutgoingDelayedTimestamp == 0)
            nextOutgoingDelayedTimestamp = time;
        else
            nextOutgoingDelayedTimestamp = Math.max(
                    time,
                    nextOutgoingDelayedTimestamp) + 1;
        return nextOutgoingDelayedTimestamp;
    }

    @Override
    protected void onNodeLeader(QuoteFlowBootstrapHelper bootstrapHelper) {
        super.onNodeLeader(bootstrapHelper);

        // Replay mode rebuilds simulator state from the active orders the bootstrap helper
        // reports. Otherwise those orders are cancelled, and remote fees are cached first, but
        // only in this branch.
        if (processHistoricalData && !useClassicSimulator) {
            List<QuoteFlowOrder> activeOrders = new ArrayList<>(256);
            bootstrapHelper.iterateActiveOrders((activeOrder, cookie) -> {
                activeOrders.add(activeOrder);
                return false;
            }, null);

            // Sorted by QuoteFlowOrder's own ordering before replay, so orders reach each
            // simulator in that order.
            Collections.sort(activeOrders);

            for (int i = 0; i < activeOrders.size(); i++) {
                QuoteFlowOrder order = activeOrders.get(i);
                fillOrderNewRequest(orderNewRequest, order);
                OrderGateway gateway = getOrCreateGateway(orderNewRequest.getSymbol(), orderNewRequest.getInstrumentType());

                if (gateway instanceof Simulator) {
                    Simulator qfSimulator = (Simulator) gateway;
                    qfSimulator.startProcessingHistoricalEvents();
                    qfSimulator.sendRequest(orderNewRequest);
                    // Restores the order's fill state. For working quantity 10 and executed 4, the
                    // book keeps 6 open and records 4 executed at the average price.
                    qfSimulator.correctOrder(orderNewRequest.getOrderId(), orderNewRequest.getSourceId(), orderNewRequest.getExchangeId(),
                            Decimal64Utils.subtract(order.getWorkingQuantity(), order.getTotalExecutedQuantity()),
                            order.getTotalExecutedQuantity(),
                            order.getAvgExecutedPrice());
                }
            }


            // Historical mode is switched off on every symbol's simulator only after all orders
            // are replayed. The classic path never reaches here, so simulator is set.
            simulators.forEach(simulator -> simulator.simulator.stopProcessingHistoricalEvents());

        }
        else {
            cacheRemoteFees();
            bootstrapHelper.iterateActiveOrders((activeOrder, cookie) -> {
                cancelOrder(activeOrder);
                return false;
            }, null);
        }
    }

    /**
     * Preloads the remote-master fee cache for each real exchange in exchangeMappings. The "/" is
     * stripped from symbols, so "AAA/BBB" becomes the key "AAABBB.<exchange>". Failures are logged
     * and leave the cache partly filled.
     */
    private void cacheRemoteFees() {
        try {
            if (exchangeMappings != null) {
                for (int i = 0; i < exchangeMappings.size(); i++) {
                    Collection<GenericInstrument> instruments = context.getRemoteSecurityMetadataProvider().getInstruments(AlphanumericUtils.toString(exchangeMappings.get(i).getFirst()));
                    if (instruments != null) {
                        for (GenericInstrument instrument : instruments) {
                            if (instrument instanceof CryptoCurrency) {
                                CryptoCurrency currency = (CryptoCurrency) instrument;
                                AlphanumericUtils.assignAlphanumeric(exchangeForSearch, exchangeMappings.get(i).getFirst());
                                symbolForSearch.assign(currency.getSymbol().toString().replace("/", ""));
                                symbolForSearch.append('.');
                                symbolForSearch.append(exchangeForSearch);
                                feesFromRemoteMaster.set(symbolForSearch.clone(),new LongLongPair(currency.getMakerCommission(),currency.getTakerCommission()));
                            }
                        }
                    }

                }
            }
        } catch (Throwable e) {
            logger.error().append("Exception during remote fees caching: ").append(e).commit();
        }
    }

    /**
     * Incoming side of the latency model, and likewise for replace and cancel below. A copy of the
     * request is scheduled, so the delayed request does not depend on src after this returns.
     */
    @Override
    protected void handleNewOrderRequest(lansaren.ember.message.trade.OrderNewRequest src) {
        assert isLeader();
        long delay = getLatency();
        if (testModeEnabled)
            logger.info().append(getClockTime()).append(" Process NewOrderRequest with Delay ").append(delay).commit();
        if(delay <= 0) {
            super.handleNewOrderRequest(src);
        } else {
            // Incoming requests share one strictly increasing timestamp sequence, so a later
            // request never runs before an earlier one even if it draws a shorter delay.
            getTimer().schedule(getNextTimestampForIncomingTimer(delay),
                    (long timestamp, TradeApiMessage message) -> onTimerEvent(timestamp, message),
                    new MutableOrderNewRequest(src));
        }
    }

    @Override
    protected void handleOrderReplaceRequest(OrderReplaceRequest src) {
        assert isLeader();
        long delay = getLatency();
        if (testModeEnabled)
            logger.info().append(getClockTime()).append(" Process ReplaceOrderRequest with Delay ").append(delay).commit();
        if(delay <= 0) {
            super.handleOrderReplaceRequest(src);
        } else {
            getTimer().schedule(getNextTimestampForIncomingTimer(delay),
                    (long timestamp, TradeApiMessage message) -> onTimerEvent(timestamp, message),
                    new MutableOrderReplaceRequest(src));
        }
    }

    @Override
    protected void handleOrderCancelRequest(OrderCancelRequest src) {
        assert isLeader();
        long delay = getLatency();
        if (testModeEnabled)
            logger.info().append(getClockTime()).append(" Process CancelOrderRequest with Delay ").append(delay).commit();
        if(delay <= 0) {
            super.handleOrderCancelRequest(src);
        } else {
            getTimer().schedule(getNextTimestampForIncomingTimer(delay),
                    (long timestamp, TradeApiMessage message) -> onTimerEvent(timestamp, message),
                    new MutableOrderCancelRequest(src));
        }
    }

    @Override
    public void onNodeStatusEvent(NodeStatusEvent event) {
        super.onNodeStatusEvent(event);
        // Reports a simulated CONNECTED session each time this node is leader when a status event
        // arrives.
        if (isLeader()) {
            // The first snapshot is published at once, and its return value is the time of the
            // next one. A zero interval, or classic mode (no L2 book), turns periodic snapshots off.
            if (l2FeedChannel != null && !useClassicSimulator && !bookSnapshotInterval.isZero()) {
                long nextSnapshotTime = publishMarketSnapshots(clock.time(), null);
                timer.schedule(nextSnapshotTime, (@Timestamp long timestamp, Void unused) -> publishMarketSnapshots(timestamp, unused), null);
            }
            simulateTradingStatus(SessionStatus.CONNECTED);
        }
    }

    /**
     * Gives the output channel a chance to reopen on every work cycle before the base class runs.
     */
    @Override
    public int doLast(int workDone) {
        openOutputChannelsIfNecessary();
        return super.doLast(workDone);
    }

    /**
     * Reuses one mutable status event for every call, filled with the current clock time and this
     * simulator's id.
     */
    private void simulateTradingStatus(SessionStatus sessionStatus) {
        if(sessionEventHandler != null) {
            statusEvent.setTimestamp(clock.time());
            statusEvent.setStatus(sessionStatus);
            statusEvent.setSourceId(id);
            sessionEventHandler.onSessionStatusEvent(statusEvent);
        }
    }

    /**
     * Drops the message when there is no channel or this node is not leader. On a closed
     * publication the channel is closed and cleared, and openOutputChannelsIfNecessary can
     * recreate it later.
     */
    private void publishMarketData(MarketMessageInfo l2msg) {
        if (l2FeedChannel != null && isLeader()) {
            try {
                if (l2msg instanceof MarketMessageInterface) {
                    ((MarketMessageInterface) l2msg).setTimeStampMs(Long.MIN_VALUE);
                }
                l2FeedChannel.send(l2msg);
            } catch (PublicationClosedException | UncheckedIOException e) {
                logger.fatal("Output channel is closed! Stopping market data feed from QUOTEFLOW: %s").with(e);
                CloseHelper.close(l2FeedChannel);
                l2FeedChannel = null;
            }
        }
    }

    /**
     * Publishes one snapshot pass and returns the time of the next. With now 10000 and a 5-second
     * interval it returns 15000.
     */
    @Timestamp
    private long publishMarketSnapshots(@Timestamp long now, Void cookie) {
        assert isLeader(): "leader";

        simulators.forEach(this::publishSnapshot);

        return now + bookSnapshotInterval.toMillis();
    }

    /**
     * Publishes one VENDOR_SNAPSHOT per exchange in the symbol's simulation book. It reads the
     * converter that the L2-output constructor attaches.
     */
    private void publishSnapshot(PerInstrumentData instrumentData) {
        for (int i = 0; i < instrumentData.simulator.getSimulationBook().size(); i++) {
            long exchangeId = instrumentData.simulator.getSimulationBook().get(i).getExchangeId();
            publishMarketData(instrumentData.l3L2ConverterFull.getL2Snapshot(exchangeId, PackageType.VENDOR_SNAPSHOT, instrumentData.instrumentType));
        }
    }

    /**
     * Reseeding makes the latency draws repeat for a given seed. The flag also turns on the
     * detailed timing logs.
     */
    public void enableTestMode(final int seed) {
        random.setSeed(seed);
        testModeEnabled = true;
    }

    private String getClockTime() {
        return timeFormat.format(getCurrentTime());
    }

    /**
     * Each instrument update goes to the base class and then to the metadata service, keeping
     * getExchange and the leg lookups in step with the reference data. The same applies to the
     * handlers below.
     */
    @Override
    public void onFutureUpdate(FutureUpdate update) {
        super.onFutureUpdate(update);
        smp.onFutureUpdate(update);
    }

    @Override
    public void onSyntheticUpdate(SyntheticUpdate update) {
        super.onSyntheticUpdate(update);
        smp.onSyntheticUpdate(update);
    }

    @Override
    public void onCurrencyUpdate(CurrencyUpdate update) {
        super.onCurrencyUpdate(update);
        smp.onCurrencyUpdate(update);
    }

    @Override
    public void onBondUpdate(BondUpdate update) {
        super.onBondUpdate(update);
        smp.onBondUpdate(update);
    }

    @Override
    public void onCfdUpdate(CfdUpdate update) {
        super.onCfdUpdate(update);
        smp.onCfdUpdate(update);
    }

    @Override
    public void onCustomInstrumentUpdate(CustomInstrumentUpdate update) {
        super.onCustomInstrumentUpdate(update);
        smp.onCustomInstrumentUpdate(update);
    }

    @Override
    public void onEquityUpdate(EquityUpdate update) {
        super.onEquityUpdate(update);
        smp.onEquityUpdate(update);
    }

    @Override
    public void onEtfUpdate(EtfUpdate update) {
        super.onEtfUpdate(update);
        smp.onEtfUpdate(update);
    }

    @Override
    public void onIndexUpdate(IndexUpdate update) {
        super.onIndexUpdate(update);
        smp.onIndexUpdate(update);
    }

    @Override
    public void onOptionUpdate(OptionUpdate update) {
        super.onOptionUpdate(update);
        smp.onOptionUpdate(update);
    }

    /**
     * The fee is added before the report leaves. A fill on a synthetic instrument that has a
     * symbol is marked as a multi-leg security report. Per-leg reports follow only after the base
     * has consumed the original, because they overwrite the same event object.
     */
    @Override
    protected void eventsConsumerTradeReport(MutableOrderTradeReportEvent event) {
        addFee(event);
        final boolean syntheticInstrumentFill =
                event.getInstrumentType() == lansaren.ember.message.smd.InstrumentType.SYNTHETIC && event.hasSymbol();
        if (syntheticInstrumentFill) {
            event.setMultiLegReportingType(MultiLegReportingType.MULTI_LEG_SECURITY);
        }
        super.eventsConsumerTradeReport(event);
        if (syntheticInstrumentFill && generateExecutionForLegs) {
            dispatchPerLegFillEvents(event);
        }
    }

    /**
     * Rewrites the shared event once per leg and sends each version to the base consumer. The
     * original side and quantities are read first because the loop overwrites them.
     */
    private void dispatchPerLegFillEvents(final MutableOrderTradeReportEvent tradeEvent) {
        tradeEvent.setMultiLegReportingType(MultiLegReportingType.INDIVIDUAL_LEG_SECURITY);
        SimInstrumentInfo instrument = smp.get(tradeEvent.getSymbol());
        if (instrument != null && instrument.hasLegs()) {
            final ObjectList<SyntheticLeg> legs = instrument.getLegs();
            final Side orderSide = tradeEvent.getSide();
            final long tradeQuantity = tradeEvent.getTradeQuantity();
            final long cumulativeQuantity = tradeEvent.getCumulativeQuantity();
            for (int i = 0; i < legs.size(); i++) {
                final SyntheticLeg leg = legs.get(i);
                tradeEvent.setSymbol(leg.getSymbol());
                tradeEvent.setInstrumentType(null);
                // A positive ratio keeps the order's side and any other ratio flips it. For a BUY
                // fill of 10 and a leg ratio of -2, the leg report is a SELL of 20.
                if (orderSide == Side.BUY) {
                    tradeEvent.setSide(leg.getRatio() > 0.0 ? Side.BUY : Side.SELL);
                } else {
                    tradeEvent.setSide(leg.getRatio() > 0.0 ? Side.SELL : Side.BUY);
                }
                // The leg price comes from the pricing service's best available market price,
                // requested with whether the leg side is BUY.
                long legInstrumentPrice =
                        pricingService.getInstrumentPrices(tradeEvent.getSymbol()).getBestAvailableMarketPrice(tradeEvent.getSide() == Side.BUY);
                // A fill with a trade quantity is scaled into a leg trade with cumulative and
                // average fields cleared. Otherwise the cumulative quantity is scaled and the leg
                // price becomes the average price.
                if (tradeEvent.hasTradeQuantity()) {
                    tradeEvent.setTradeQuantity(
                            Decimal64Utils.multiply(tradeQuantity, Decimal64Utils.fromDouble(Math.abs(leg.getRatio()))));
                    tradeEvent.setTradePrice(legInstrumentPrice);
                    tradeEvent.setCumulativeQuantity(Decimal64Utils.NaN);
                    tradeEvent.setAveragePrice(Decimal64Utils.NaN);
                } else {
                    tradeEvent.setTradeQuantity(Decimal64Utils.NaN);
                    tradeEvent.setTradePrice(Decimal64Utils.NaN);
                    tradeEvent.setCumulativeQuantity(
                            Decimal64Utils.multiply(cumulativeQuantity, Decimal64Utils.fromDouble(Math.abs(leg.getRatio()))));
                    tradeEvent.setAveragePrice(legInstrumentPrice);
                }
                super.eventsConsumerTradeReport(tradeEvent);
            }
        }
    }

    @Override
    @Alphanumeric
    protected long getExchange(OrderRequest request) {
        // The exchange is chosen in this order: the request's own exchange, the instrument's
        // exchange unless it is the Long.MIN_VALUE unset marker, and finally the request's
        // destination id.
        if (request.hasExchangeId()) {
            return request.getExchangeId();
        }
        QFInstrumentInfo instrument = smp.get(request.getSymbol());
        if (instrument != null) {
            long exchangeId = instrument.getExchangeId();
            if (exchangeId != Long.MIN_VALUE) {
                return exchangeId;
            }
        }
        return request.getDestinationId();
    }
}

// Stand-in for the execution server's side of an algorithm: the context the host hands to the factory.
// Everything the algorithm sends out through it is printed, one line each.
package lansaren.host;

import com.epam.deltix.dfp.Decimal64Utils;
import lansaren.anvil.util.clock.EpochClock;
import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.anvil.util.counter.CounterFactory;
import lansaren.data.stream.MessageChannel;
import lansaren.ember.service.OrderEventHandler;
import lansaren.ember.service.SessionEventHandler;
import lansaren.ember.service.algorithm.AlgorithmContext;
import lansaren.ember.service.algorithm.InstrumentSnapshot;
import lansaren.ember.service.algorithm.RemoteSecurityMetadataProvider;
import lansaren.ember.service.algorithm.ShutdownResponseHandler;
import lansaren.ember.service.fees.ExchangeFeesProvider;
import lansaren.ember.service.fees.FeeScheduleLookup;
import lansaren.ember.service.price.api.PricingService;
import lansaren.gflog.Log;
import lansaren.qsrv.hf.tickdb.pub.LoadingOptions;
import lansaren.qsrv.hf.tickdb.pub.StreamOptions;
import lansaren.qsrv.hf.tickdb.pub.topic.settings.TopicSettings;
import lansaren.timebase.api.messages.MarketMessageInfo;
import lansaren.timebase.api.messages.securities.GenericInstrument;

import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

final class HostContext implements AlgorithmContext {

    /** Maker and taker fee of a symbol that the exchange's schedule does not list. */
    private static final long[] NO_FEES = {Decimal64Utils.NaN, Decimal64Utils.NaN};
    /** 2026-01-01T00:00:00Z: the clock starts here and moves only when the script says so. */
    private long time = 1767225600000L;
    private String name = "ALGO";
    private final PrintStream out;
    private final Log logger;
    private final InstrumentSnapshot snapshot = new InstrumentSnapshot();
    private final Map<Long, Map<String, long[]>> fees = new HashMap<>();
    private final Map<String, long[]> prices = new HashMap<>();
    private final List<GenericInstrument> remoteInstruments = new ArrayList<>();
    private final OrderEventHandler oms;

    HostContext(PrintStream out) {
        this.out = out;
        this.logger = new Log(out);
        // Each order event the algorithm sends is only printed and gets no reply, whereas the
        // server passes these events on to its order processing.
        this.oms = (OrderEventHandler) Proxy.newProxyInstance(OrderEventHandler.class.getClassLoader(),
            new Class<?>[] {OrderEventHandler.class}, (proxy, method, args) -> {
                out.println("OMS " + ScriptHost.format(args[0]));
                return null;
            });
    }

    void setName(String name) {
        this.name = name;
    }

    void advance(long ms) {
        time += ms;
    }

    void addFees(String exchange, String symbol, long maker, long taker) {
        fees.computeIfAbsent(AlphanumericCodec.encode(exchange), e -> new HashMap<>()).put(symbol, new long[] {maker, taker});
    }

    void addPrice(String symbol, long bid, long ask) {
        prices.put(symbol, new long[] {bid, ask});
    }

    void addRemoteInstrument(GenericInstrument instrument) {
        remoteInstruments.add(instrument);
    }

    @Override
    public long getId() {
        return AlphanumericCodec.encode(name);
    }

    @Override
    public CharSequence getName() {
        return name;
    }

    @Override
    public Log getLogger() {
        return logger;
    }

    @Override
    public OrderEventHandler getOMS() {
        return oms;
    }

    @Override
    public EpochClock getClock() {
        // The time stands still except when advance moves it for the script's time lines, whereas
        // the server's clock follows the passing of real time.
        return () -> time;
    }

    @Override
    public ExchangeFeesProvider getExchangeFeesProvider() {
        return exchangeId -> {
            Map<String, long[]> schedule = fees.get(exchangeId);
            return schedule == null ? null : new FeeScheduleLookup() {
                @Override
                public long getTakerFee(CharSequence symbol) {
                    return schedule.getOrDefault(symbol.toString(), NO_FEES)[1];
                }

                @Override
                public long getMakerFee(CharSequence symbol) {
                    return schedule.getOrDefault(symbol.toString(), NO_FEES)[0];
                }
            };
        };
    }

    @Override
    public CounterFactory getCounterFactory() {
        return counter -> new lansaren.anvil.util.counter.Counter() {
            private long value = Long.MIN_VALUE;

            @Override
            public void setOrdered(long newValue) {
                if (newValue != value)
                    out.println("COUNTER " + counter + "=" + newValue);
                value = newValue;
            }
        };
    }

    @Override
    public SessionEventHandler getSessionEventHandler() {
        return event -> out.println("SESSION " + ScriptHost.format(event));
    }

    @Override
    public PricingService getPricingService() {
        return symbol -> {
            long[] bidAsk = prices.get(symbol.toString());
            return bidAsk == null ? null : buy -> buy ? bidAsk[1] : bidAsk[0];
        };
    }

    @Override
    public InstrumentSnapshot getInstrumentSnapshot() {
        return snapshot;
    }

    @Override
    public ShutdownResponseHandler getShutdownResponseHandler() {
        return response -> out.println("SHUTDOWN " + ScriptHost.format(response));
    }

    @Override
    public RemoteSecurityMetadataProvider getRemoteSecurityMetadataProvider() {
        return new RemoteSecurityMetadataProvider() {
            @Override
            public GenericInstrument getInstrument(String exchange, String symbol) {
                for (GenericInstrument instrument : getInstruments(exchange))
                    if (symbol.equals(instrument.getSymbol()))
                        return instrument;
                return null;
            }

            @Override
            public Collection<GenericInstrument> getInstruments(String exchange) {
                List<GenericInstrument> result = new ArrayList<>();
                for (GenericInstrument instrument : remoteInstruments)
                    if (exchange.equals(instrument.getExchange()))
                        result.add(instrument);
                return result;
            }
        };
    }

    @Override
    public MessageChannel<MarketMessageInfo> createOutputTopic(String key, BiConsumer<TopicSettings, LoadingOptions> cfg, Class<?>... types) {
        cfg.accept(new TopicSettings(), new LoadingOptions());
        return channel(key);
    }

    @Override
    public MessageChannel<MarketMessageInfo> createOutputChannel(String key, Class<?>... types) {
        return channel(key);
    }

    @Override
    public MessageChannel<MarketMessageInfo> createOutputChannel(String key, BiConsumer<StreamOptions, LoadingOptions> cfg, Class<?>... types) {
        if (cfg != null)
            cfg.accept(new StreamOptions(), new LoadingOptions());
        return channel(key);
    }

    private MessageChannel<MarketMessageInfo> channel(String key) {
        return new MessageChannel<>() {
            @Override
            public void send(MarketMessageInfo message) {
                out.println("CHANNEL " + key + " " + ScriptHost.format(message));
            }

            @Override
            public void close() {
            }
        };
    }
}

// Stand-in for the execution server's context given to an algorithm factory, written from its callers in this project.
package lansaren.ember.service.algorithm;

import java.util.function.BiConsumer;

import lansaren.anvil.util.clock.EpochClock;
import lansaren.anvil.util.counter.CounterFactory;
import lansaren.data.stream.MessageChannel;
import lansaren.ember.service.OrderEventHandler;
import lansaren.ember.service.SessionEventHandler;
import lansaren.ember.service.fees.ExchangeFeesProvider;
import lansaren.ember.service.price.api.PricingService;
import lansaren.gflog.Log;
import lansaren.qsrv.hf.tickdb.pub.LoadingOptions;
import lansaren.qsrv.hf.tickdb.pub.StreamOptions;
import lansaren.qsrv.hf.tickdb.pub.topic.settings.TopicSettings;
import lansaren.timebase.api.messages.MarketMessageInfo;

/** Implemented by the host. */
public interface AlgorithmContext {
    long getId();
    CharSequence getName();
    Log getLogger();
    OrderEventHandler getOMS();
    EpochClock getClock();
    ExchangeFeesProvider getExchangeFeesProvider();
    CounterFactory getCounterFactory();
    SessionEventHandler getSessionEventHandler();
    PricingService getPricingService();
    InstrumentSnapshot getInstrumentSnapshot();
    ShutdownResponseHandler getShutdownResponseHandler();
    RemoteSecurityMetadataProvider getRemoteSecurityMetadataProvider();

    MessageChannel<MarketMessageInfo> createOutputTopic(String key, BiConsumer<TopicSettings, LoadingOptions> cfg, Class<?>... types);
    MessageChannel<MarketMessageInfo> createOutputChannel(String key, Class<?>... types);
    MessageChannel<MarketMessageInfo> createOutputChannel(String key, BiConsumer<StreamOptions, LoadingOptions> cfg, Class<?>... types);
}

// Stand-in for the quoteflow library's DataProcessor, written from its callers in this project.
package lansaren.quoteflow;

import lansaren.ember.service.algorithm.util.LogProcessorAdapter;
import lansaren.timebase.api.messages.MarketMessageInfo;
import lansaren.timebase.api.messages.QuoteSide;
import lansaren.timebase.api.messages.QuoteUpdateAction;
import lansaren.timebase.api.messages.universal.*;
import lansaren.util.collections.generated.ObjectList;
import rtmath.containers.interfaces.Consumer;
import rtmath.containers.interfaces.LogProcessor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** A stage of the market data chain: takes a message, hands its results to the end-transformation listeners. */
public abstract class DataProcessor {
    private final List<Consumer<MarketMessageInfo>> listeners = new ArrayList<>();
    private LogProcessor logger;

    public abstract void sendPackage(MarketMessageInfo message);

    public void setLogger(LogProcessor logger) {
        this.logger = logger;
    }

    public void addOnEndTransformationListener(Consumer<MarketMessageInfo> listener) {
        listeners.add(listener);
    }

    protected void emit(MarketMessageInfo message) {
        for (Consumer<MarketMessageInfo> l : listeners)
            l.accept(message);
    }

    protected void log(String text) {
        log(logger, text);
    }

    public static void log(LogProcessor logger, String text) {
        if (logger instanceof LogProcessorAdapter)
            ((LogProcessorAdapter) logger).log(text);
    }

    /** A new package like src (instrument type, time, source) with the given entries. */
    protected static PackageHeader newPackage(CharSequence symbol, MarketMessageInfo src, long sourceId, PackageType type,
                                              ObjectList<BaseEntryInfo> entries) {
        PackageHeader p = new PackageHeader();
        p.setSymbol(symbol);
        p.setPackageType(type);
        p.setSourceId(sourceId);
        if (src != null) {
            p.setInstrumentType(src.getInstrumentType());
            p.setTimeStampMs(src.getTimeStampMs());
        }
        p.setEntries(entries);
        return p;
    }

    /** Emits a package of the entries unless it is an empty incremental one. */
    protected void emitPackage(CharSequence symbol, PackageHeaderInfo src, long sourceId, PackageType type,
                               ObjectList<BaseEntryInfo> entries) {
        if (entries.size() > 0 || type == PackageType.VENDOR_SNAPSHOT)
            emit(newPackage(symbol, src, sourceId, type, entries));
    }

    /** One side of one exchange's book. */
    protected record BookKey(long exchangeId, QuoteSide side) {
        public BookKey { // public, so that subclasses in other packages can make keys
        }
    }

    /** null for an incremental package; else the exchanges a snapshot replaces (empty: all). */
    protected static Set<Long> snapshotExchanges(PackageHeaderInfo p) {
        if (p.getPackageType() != PackageType.VENDOR_SNAPSHOT)
            return null;
        Set<Long> result = new HashSet<>();
        ObjectList<BaseEntryInfo> entries = p.getEntries();
        for (int i = 0; entries != null && i < entries.size(); i++)
            if (!(entries.get(i) instanceof TradeEntry))
                result.add(entries.get(i).getExchangeId());
        return result;
    }

    protected static boolean replaces(Set<Long> snapshot, long exchangeId) {
        return snapshot != null && (snapshot.isEmpty() || snapshot.contains(exchangeId));
    }

    protected static L2EntryNew l2New(int level, long price, long size, QuoteSide side, long exchangeId, int orders) {
        L2EntryNew e = quote(new L2EntryNew(), price, size, side, exchangeId, orders);
        e.setLevel(level);
        return e;
    }

    protected static L2EntryUpdate l2Update(int level, QuoteUpdateAction action, long price, long size, QuoteSide side,
                                            long exchangeId, int orders) {
        L2EntryUpdate e = quote(new L2EntryUpdate(), price, size, side, exchangeId, orders);
        e.setLevel(level);
        e.setAction(action);
        return e;
    }

    protected static L3EntryNew l3New(String quoteId, long price, long size, QuoteSide side, long exchangeId) {
        L3EntryNew e = quote(new L3EntryNew(), price, size, side, exchangeId, 1);
        e.setQuoteId(quoteId);
        e.setInsertType(InsertType.ADD_BACK);
        return e;
    }

    protected static L3EntryUpdate l3Update(String quoteId, QuoteUpdateAction action, long price, long size, QuoteSide side,
                                            long exchangeId) {
        L3EntryUpdate e = quote(new L3EntryUpdate(), price, size, side, exchangeId, 1);
        e.setQuoteId(quoteId);
        e.setAction(action);
        return e;
    }

    private static <E extends QuoteEntry> E quote(E e, long price, long size, QuoteSide side, long exchangeId, int orders) {
        e.setPrice(price);
        e.setSize(size);
        e.setSide(side);
        e.setExchangeId(exchangeId);
        e.setNumberOfOrders(orders);
        return e;
    }

    /** A copy that outlives the source package (whose entries may be pooled and reused). */
    protected static TradeEntry copyTrade(TradeEntry t) {
        TradeEntry e = new TradeEntry();
        e.setPrice(t.getPrice());
        e.setSize(t.getSize());
        e.setSide(t.getSide());
        e.setExchangeId(t.getExchangeId());
        e.setTradeType(t.getTradeType());
        e.setMatchId(str(t.getMatchId()));
        e.setBuyerOrderId(str(t.getBuyerOrderId()));
        e.setSellerOrderId(str(t.getSellerOrderId()));
        return e;
    }

    private static String str(CharSequence s) {
        return s == null ? null : s.toString();
    }
}

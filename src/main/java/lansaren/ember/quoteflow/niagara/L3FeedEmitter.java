/*
 * Collects order book changes and trades for one symbol into a single incremental-update package
 * and publishes it on flush. Each record method borrows an entry from a pool, fills it and appends
 * it to the header's entry list. Flush stamps the clock time, passes the header to the consumer,
 * then returns every entry to its pool and empties the list. The header and its entries are
 * reused, so a consumer that keeps them past accept would see them change.
 */
package lansaren.ember.quoteflow.niagara;

import com.epam.deltix.dfp.Decimal;

import lansaren.anvil.util.AsciiStringBuilder;
import lansaren.anvil.util.ObjectPool;
import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.clock.EpochClock;
import lansaren.ember.message.trade.Side;
import lansaren.gflog.Log;
import lansaren.gflog.LogLevel;
import lansaren.qsrv.hf.pub.InstrumentType;
import lansaren.timebase.api.messages.AggressorSide;
import lansaren.timebase.api.messages.QuoteSide;
import lansaren.timebase.api.messages.QuoteUpdateAction;
import lansaren.timebase.api.messages.universal.BaseEntryInfo;
import lansaren.timebase.api.messages.universal.L3EntryNew;
import lansaren.timebase.api.messages.universal.L3EntryUpdate;
import lansaren.timebase.api.messages.universal.PackageHeader;
import lansaren.timebase.api.messages.universal.PackageType;
import lansaren.timebase.api.messages.universal.TradeEntry;
import lansaren.util.collections.generated.ObjectArrayList;

import java.util.function.Consumer;

public class L3FeedEmitter {

    private final Log logger;
    private final Consumer<PackageHeader> consumer;
    private final ObjectPool<L3EntryNew> inserts;
    private final ObjectPool<L3EntryUpdate> updates;
    private final ObjectPool<TradeEntry> trades;

    private final PackageHeader packageHeader;
    private final ObjectArrayList<BaseEntryInfo> packageEntries = new ObjectArrayList<>();

    private final EpochClock clock;


    public L3FeedEmitter(@Alphanumeric long sourceId, String symbol, InstrumentType instrumentType,
                         Consumer<PackageHeader> consumer, EpochClock clock, Log logger) {
        // Creates a pool for this emitter; the other constructor lets a caller supply one.
        this(sourceId, symbol, instrumentType, consumer, clock, new PackageEntryPool(sourceId, 32), logger);
    }

    public L3FeedEmitter(@Alphanumeric long sourceId, String symbol, InstrumentType instrumentType,
                         Consumer<PackageHeader> consumer, EpochClock clock, PackageEntryPool objectPool, Log logger) {
        this.inserts = objectPool.inserts;
        this.updates = objectPool.updates;
        this.trades = objectPool.trades;
        
        this.consumer = consumer;
        this.clock = clock;
        // The trace level is checked once here. A null logger disables the flush trace for this
        // emitter's whole lifetime, even if the level changes later.
        this.logger = logger.isEnabled(LogLevel.TRACE) ? logger : null;

        packageHeader = new PackageHeader();
        packageHeader.setSymbol(symbol);
        packageHeader.setPackageType(PackageType.INCREMENTAL_UPDATE);
        packageHeader.setEntries(packageEntries);
        packageHeader.setInstrumentType(instrumentType);
        packageHeader.setSourceId(sourceId);
    }

    /**
     * Each entry goes back to the pool that produced it, chosen by its type; anything that is
     * neither an insert nor an update is taken to be a trade. The timestamp is set to
     * Long.MIN_VALUE while the package is empty.
     */
    void reset() {
        for (int i = 0, cnt = packageEntries.size(); i < cnt; ++i) {
            BaseEntryInfo entry = packageEntries.get(i);

            if (entry instanceof L3EntryNew) {
                inserts.release((L3EntryNew) entry);
            } else if (entry instanceof L3EntryUpdate) {
                updates.release((L3EntryUpdate) entry);
            } else {
                trades.release((TradeEntry) entry);
            }
        }
        packageEntries.clear();

        packageHeader.setTimeStampMs(Long.MIN_VALUE);
    }

    int getNumberOfEntries() {
        return packageEntries.size();
    }

    /**
     * Does nothing when no entries were recorded, so an empty package is never published.
     */
    void flush() {
        if (!packageEntries.isEmpty()) {
            packageHeader.setTimeStampMs(clock.time());
            consumer.accept(packageHeader);
            if (logger != null) {
                logger.trace("L3>%s").with(packageHeader);
            }
            reset();
        }
    }

    /**
     * The order id is stored on the side opposite the aggressor. With aggressor BUY it goes into
     * the seller order id and the buyer id is cleared; with SELL it is the reverse. Ids are
     * cleared before appending because pooled entries keep text from earlier use.
     */
    void recordTrade(Side aggressorSide, @Decimal long tradeQuantity, @Decimal long tradePrice,
                     CharSequence tradeId, CharSequence orderId) {

        TradeEntry trade = trades.borrow();
        trade.setPrice(tradePrice);
        trade.setSize(tradeQuantity);
        trade.setSide(aggressorSide == Side.BUY ? AggressorSide.BUY : AggressorSide.SELL);
        ((AsciiStringBuilder) trade.getMatchId()).clear().append(tradeId);

        if (trade.getSide() == AggressorSide.BUY) {
            ((AsciiStringBuilder) trade.getBuyerOrderId()).clear();
            ((AsciiStringBuilder) trade.getSellerOrderId()).clear().append(orderId);
        } else {
            ((AsciiStringBuilder) trade.getBuyerOrderId()).clear().append(orderId);
            ((AsciiStringBuilder) trade.getSellerOrderId()).clear();
        }
        
        packageEntries.add(trade);
    }

    /**
     * The quote id is cleared before appending because the pooled insert may hold an earlier id;
     * BUY maps to BID and any other side maps to ASK.
     */
    void recordEntryInsert(Side side, @Decimal long quantity, @Decimal long price, CharSequence quoteId) {
        L3EntryNew insert = inserts.borrow();
        insert.setPrice(price);
        insert.setSize(quantity);
        insert.setSide(side == Side.BUY ? QuoteSide.BID : QuoteSide.ASK);
        ((AsciiStringBuilder) insert.getQuoteId()).clear().append(quoteId);

        packageEntries.add(insert);
    }

    /**
     * Updates and deletes share the update pool and differ only in their action, which is MODIFY
     * here.
     */
    void recordEntryUpdate(Side side, @Decimal long quantity, @Decimal long price, CharSequence quoteId) {
        L3EntryUpdate update = updates.borrow();
        update.setPrice(price);
        update.setSize(quantity);
        update.setSide(side == Side.BUY ? QuoteSide.BID : QuoteSide.ASK);
        update.setAction(QuoteUpdateAction.MODIFY);
        ((AsciiStringBuilder) update.getQuoteId()).clear().append(quoteId);

        packageEntries.add(update);
    }

    /**
     * A delete is an update entry with action CANCEL, carrying the price and size it is given.
     */
    void recordEntryDelete(Side side, @Decimal long quantity, @Decimal long price, CharSequence quoteId) {
        L3EntryUpdate delete = updates.borrow();
        delete.setPrice(price);
        delete.setSize(quantity);
        delete.setSide(side == Side.BUY ? QuoteSide.BID : QuoteSide.ASK);
        delete.setAction(QuoteUpdateAction.CANCEL);
        ((AsciiStringBuilder) delete.getQuoteId()).clear().append(quoteId);

        packageEntries.add(delete);
    }

}

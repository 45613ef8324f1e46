/*
 * Keeps three object pools of feed package entries for one exchange: order inserts, order updates
 * and trades. Each pool makes new entries through a factory method that stamps the exchange id and
 * fills in fixed defaults. Each entry also gets its own string builders for ids, so that callers
 * can reuse the entries. The pools are public fields, and taking and returning entries happens
 * outside this class.
 */
package lansaren.ember.quoteflow.niagara;

import lansaren.anvil.util.AsciiStringBuilder;
import lansaren.anvil.util.ObjectPool;
import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.timebase.api.messages.TradeType;
import lansaren.timebase.api.messages.universal.InsertType;
import lansaren.timebase.api.messages.universal.L3EntryNew;
import lansaren.timebase.api.messages.universal.L3EntryUpdate;
import lansaren.timebase.api.messages.universal.TradeEntry;

public class PackageEntryPool {
    @Alphanumeric
    private final long exchangeId;
    public final ObjectPool<L3EntryNew> inserts;
    public final ObjectPool<L3EntryUpdate> updates;
    public final ObjectPool<TradeEntry> trades;

    /**
     * Every pool starts with the same capacity, and its factory is a method reference that
     * captures this instance's exchange id.
     */
    public PackageEntryPool(@Alphanumeric long exchange, int initialCapacityOfEachPool) {
        this.exchangeId = exchange;
        this.inserts = new ObjectPool<>(initialCapacityOfEachPool, this::makeInsert);
        this.updates = new ObjectPool<>(initialCapacityOfEachPool, this::makeUpdate);
        this.trades = new ObjectPool<>(initialCapacityOfEachPool, this::makeTrade);
    }

    /**
     * New inserts go to the back of their price level as a single order.
     */
    protected L3EntryNew makeInsert() {
        L3EntryNew result = new L3EntryNew();
        result.setInsertType(InsertType.ADD_BACK);
        result.setNumberOfOrders(1);
        result.setQuoteId(new AsciiStringBuilder(20));
        result.setExchangeId(exchangeId);

        return result;
    }

    /**
     * Updates also represent one order, and they carry their own quote id builder.
     */
    protected L3EntryUpdate makeUpdate() {
        L3EntryUpdate result = new L3EntryUpdate();
        result.setNumberOfOrders(1);
        result.setQuoteId(new AsciiStringBuilder(20));
        result.setExchangeId(exchangeId);

        return result;
    }

    /**
     * Trades are tagged as regular, with separate buyer and seller id builders of capacity 32, the
     * same as the order id builders in OrderEntry.
     */
    protected TradeEntry makeTrade() {
        TradeEntry result = new TradeEntry();
        result.setTradeType(TradeType.REGULAR_TRADE);
        result.setMatchId(new AsciiStringBuilder(20));
        result.setBuyerOrderId(new AsciiStringBuilder(32));
        result.setSellerOrderId(new AsciiStringBuilder(32));
        result.setExchangeId(exchangeId);

        return result;
    }
}

// Stand-in for the quoteflow library's L2L3ConverterFull, written from its callers in this project.
package lansaren.quoteflow.l2l3converter;

import com.epam.deltix.dfp.Decimal64Utils;
import lansaren.quoteflow.DataProcessor;
import lansaren.timebase.api.messages.MarketMessageInfo;
import lansaren.timebase.api.messages.QuoteSide;
import lansaren.timebase.api.messages.QuoteUpdateAction;
import lansaren.timebase.api.messages.universal.*;
import lansaren.util.collections.generated.ObjectArrayList;
import lansaren.util.collections.generated.ObjectList;
import rtmath.containers.interfaces.TimeProvider;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * L2 levels to L3 quotes, one quote per level and exchange side, so that the L3 book it emits matches the L2 book it
 * is fed. L1Entry is taken as level 0. Trades pass through. A snapshot replaces the book of its exchanges (all when
 * empty). Output: one incremental L3 package per input package.
 */
public class L2L3ConverterFull extends DataProcessor {
    private final String symbol;
    private final Map<BookKey, List<Quote>> book = new LinkedHashMap<>();
    private long lastQuoteId;

    private static final class Quote {
        final String id;
        long price, size;

        Quote(String id, long price, long size) {
            this.id = id;
            this.price = price;
            this.size = size;
        }
    }

    /** The window sizes and time provider tune the real converter's matching of trades to book changes; unused here. */
    public L2L3ConverterFull(CharSequence symbol, long afterTime, int afterMsgs, long beforeTime, int beforeMsgs,
                             TimeProvider timeProvider) {
        this.symbol = symbol.toString();
    }

    @Override
    public void sendPackage(MarketMessageInfo message) {
        if (!(message instanceof PackageHeaderInfo)) {
            log("L2L3ConverterFull " + symbol + ": unsupported message " + message);
            return;
        }
        PackageHeaderInfo p = (PackageHeaderInfo) message;
        ObjectArrayList<BaseEntryInfo> out = new ObjectArrayList<>();
        Set<Long> snapshot = snapshotExchanges(p);
        for (Map.Entry<BookKey, List<Quote>> side : book.entrySet())
            if (replaces(snapshot, side.getKey().exchangeId()))
                while (!side.getValue().isEmpty())
                    remove(side.getKey(), side.getValue(), 0, out);

        ObjectList<BaseEntryInfo> in = p.getEntries();
        for (int i = 0; in != null && i < in.size(); i++) {
            BaseEntryInfo e = in.get(i);
            if (e instanceof L2EntryNew) {
                L2EntryNew n = (L2EntryNew) e;
                BookKey key = new BookKey(n.getExchangeId(), n.getSide());
                List<Quote> levels = levels(key);
                if (n.getLevel() < 0 || n.getLevel() > levels.size())
                    log("L2L3ConverterFull " + symbol + ": no level " + n.getLevel() + " to insert at on " + key);
                else
                    insert(key, levels, n.getLevel(), n.getPrice(), n.getSize(), out);
            } else if (e instanceof L2EntryUpdate) {
                L2EntryUpdate u = (L2EntryUpdate) e;
                BookKey key = new BookKey(u.getExchangeId(), u.getSide());
                List<Quote> levels = levels(key);
                if (u.getLevel() < 0 || u.getLevel() >= levels.size())
                    log("L2L3ConverterFull " + symbol + ": no level " + u.getLevel() + " to update on " + key);
                else if (u.getAction() == QuoteUpdateAction.CANCEL)
                    remove(key, levels, u.getLevel(), out);
                else
                    modify(key, levels, u.getLevel(), u.getPrice(), u.getSize(), out);
            } else if (e instanceof L1Entry) {
                L1Entry l = (L1Entry) e;
                BookKey key = new BookKey(l.getExchangeId(), l.getSide());
                List<Quote> levels = levels(key);
                boolean valid = !Decimal64Utils.isNull(l.getPrice()) && !Decimal64Utils.isNull(l.getSize())
                        && Decimal64Utils.isPositive(l.getSize());
                if (valid && levels.isEmpty())
                    insert(key, levels, 0, l.getPrice(), l.getSize(), out);
                else if (valid)
                    modify(key, levels, 0, l.getPrice(), l.getSize(), out);
                else
                    while (!levels.isEmpty())
                        remove(key, levels, 0, out);
            } else if (e instanceof TradeEntry) {
                out.add(copyTrade((TradeEntry) e));
            } else {
                log("L2L3ConverterFull " + symbol + ": unsupported entry " + e);
            }
        }
        emitPackage(symbol, p, p.getSourceId(), PackageType.INCREMENTAL_UPDATE, out);
    }

    private List<Quote> levels(BookKey key) {
        return book.computeIfAbsent(key, k -> new ArrayList<>());
    }

    private void insert(BookKey key, List<Quote> levels, int level, long price, long size, ObjectArrayList<BaseEntryInfo> out) {
        Quote q = new Quote(Long.toString(++lastQuoteId), price, size);
        levels.add(level, q);
        out.add(l3New(q.id, price, size, key.side(), key.exchangeId()));
    }

    private void remove(BookKey key, List<Quote> levels, int level, ObjectArrayList<BaseEntryInfo> out) {
        Quote q = levels.remove(level);
        out.add(l3Update(q.id, QuoteUpdateAction.CANCEL, q.price, q.size, key.side(), key.exchangeId()));
    }

    /** Same (or no) price: the quote's size changes; a new price: the quote is replaced by a new one. */
    private void modify(BookKey key, List<Quote> levels, int level, long price, long size, ObjectArrayList<BaseEntryInfo> out) {
        Quote q = levels.get(level);
        if (Decimal64Utils.isNull(price))
            price = q.price;
        if (Decimal64Utils.compareTo(q.price, price) != 0) {
            remove(key, levels, level, out);
            insert(key, levels, level, price, size, out);
        } else if (Decimal64Utils.compareTo(q.size, size) != 0) {
            q.size = size;
            out.add(l3Update(q.id, QuoteUpdateAction.MODIFY, price, size, key.side(), key.exchangeId()));
        }
    }
}

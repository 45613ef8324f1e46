// Stand-in for the common part of the quoteflow library's L3 to L2 converters, written from their callers in this project.
package lansaren.quoteflow.l3l2converter;

import com.epam.deltix.dfp.Decimal64Utils;
import lansaren.qsrv.hf.pub.InstrumentType;
import lansaren.quoteflow.DataProcessor;
import lansaren.quoteflow.l3l2converter.L3L2ConverterPools.Node;
import lansaren.timebase.api.messages.MarketMessageInfo;
import lansaren.timebase.api.messages.QuoteSide;
import lansaren.timebase.api.messages.QuoteUpdateAction;
import lansaren.timebase.api.messages.universal.*;
import lansaren.util.collections.generated.ObjectArrayList;
import lansaren.util.collections.generated.ObjectList;

import java.util.*;

/**
 * Keeps an L3 book (quote id -> price, size, side, exchange) aggregated into price levels. After each input package
 * it emits an incremental L2 package: for every side it touched, the changes of its levels up to the depth as
 * L2EntryNew / L2EntryUpdate (MODIFY, CANCEL) with level indexes valid in order; trades pass through.
 * A snapshot input replaces the book of its exchanges (all when empty).
 */
abstract class L3L2Converter extends DataProcessor {
    private final String symbol;
    final long fixedExchange; // Long.MIN_VALUE: each entry's own exchange
    private final int depth;
    private final L3L2ConverterPools pools;
    private final Map<String, Node> quotes = new HashMap<>();
    private final Map<BookKey, SideBook> books = new HashMap<>();
    private final List<SideBook> touched = new ArrayList<>();
    private long sourceId;

    static final class SideBook {
        final BookKey key;
        final TreeMap<Long, Node> levels; // best first
        List<long[]> before; // {price, size, orders} of the top levels before the current package

        SideBook(BookKey key) {
            this.key = key;
            Comparator<Long> ascending = Decimal64Utils::compareTo;
            levels = new TreeMap<>(key.side() == QuoteSide.BID ? ascending.reversed() : ascending);
        }
    }

    L3L2Converter(CharSequence symbol, long fixedExchange, boolean limitDepth, int depth, L3L2ConverterPools pools) {
        this.symbol = symbol.toString();
        this.fixedExchange = fixedExchange;
        this.sourceId = fixedExchange;
        this.depth = limitDepth ? Math.max(depth, 0) : Integer.MAX_VALUE;
        this.pools = pools;
    }

    @Override
    public void sendPackage(MarketMessageInfo message) {
        if (!(message instanceof PackageHeaderInfo)) {
            log(getClass().getSimpleName() + " " + symbol + ": unsupported message " + message);
            return;
        }
        PackageHeaderInfo p = (PackageHeaderInfo) message;
        boolean fixed = fixedExchange != Long.MIN_VALUE;
        if (!fixed)
            sourceId = p.getSourceId();
        Set<Long> snapshot = snapshotExchanges(p);
        if (snapshot != null && fixed)
            snapshot = Set.of();
        for (Iterator<Node> it = quotes.values().iterator(); it.hasNext(); ) {
            Node q = it.next();
            if (replaces(snapshot, q.book.key.exchangeId())) {
                it.remove();
                detach(q);
                pools.release(q);
            }
        }

        ObjectArrayList<BaseEntryInfo> out = new ObjectArrayList<>();
        ObjectList<BaseEntryInfo> in = p.getEntries();
        for (int i = 0; in != null && i < in.size(); i++) {
            BaseEntryInfo e = in.get(i);
            if (e instanceof L3EntryNew) {
                L3EntryNew n = (L3EntryNew) e;
                String id = String.valueOf(n.getQuoteId());
                Node old = quotes.remove(id);
                if (old != null) {
                    detach(old);
                    pools.release(old);
                }
                if (positive(n.getSize())) {
                    Node q = pools.borrow();
                    q.price = n.getPrice();
                    q.size = n.getSize();
                    q.book = books.computeIfAbsent(new BookKey(fixed ? fixedExchange : n.getExchangeId(), n.getSide()), SideBook::new);
                    attach(q);
                    quotes.put(id, q);
                }
            } else if (e instanceof L3EntryUpdate) {
                L3EntryUpdate u = (L3EntryUpdate) e;
                String id = String.valueOf(u.getQuoteId());
                Node q = quotes.get(id);
                if (q == null) {
                    log(getClass().getSimpleName() + " " + symbol + ": unknown quote id " + id);
                    continue;
                }
                detach(q);
                if (u.getAction() == QuoteUpdateAction.CANCEL || !positive(u.getSize())) {
                    quotes.remove(id);
                    pools.release(q);
                } else {
                    if (!Decimal64Utils.isNull(u.getPrice()))
                        q.price = u.getPrice();
                    q.size = u.getSize();
                    attach(q);
                }
            } else if (e instanceof TradeEntry) {
                TradeEntry t = (TradeEntry) e;
                out.add(copyTrade(t));
                for (CharSequence id : new CharSequence[]{t.getBuyerOrderId(), t.getSellerOrderId()}) {
                    Node q = id == null ? null : quotes.get(id.toString());
                    if (q != null) { // a trade executes the resting quote it names
                        detach(q);
                        q.size = Decimal64Utils.subtract(q.size, t.getSize());
                        if (positive(q.size))
                            attach(q);
                        else
                            pools.release(quotes.remove(id.toString()));
                    }
                }
            } else {
                log(getClass().getSimpleName() + " " + symbol + ": unsupported entry " + e);
            }
        }
        for (SideBook b : touched)
            diff(b, out);
        touched.clear();
        emitPackage(symbol, p, sourceId, PackageType.INCREMENTAL_UPDATE, out);
    }

    /** The book of one exchange up to the depth: L2EntryNew per level, bids then asks. */
    PackageHeader snapshot(long exchangeId, PackageType type, InstrumentType instrumentType) {
        ObjectArrayList<BaseEntryInfo> entries = new ObjectArrayList<>();
        for (QuoteSide side : QuoteSide.values()) {
            SideBook b = books.get(new BookKey(exchangeId, side));
            int k = 0;
            for (long[] l : b == null ? List.<long[]>of() : top(b))
                entries.add(l2New(k++, l[0], l[1], side, exchangeId, (int) l[2]));
        }
        PackageHeader h = newPackage(symbol, null, sourceId, type, entries);
        h.setInstrumentType(instrumentType);
        return h;
    }

    private static boolean positive(long size) {
        return !Decimal64Utils.isNull(size) && Decimal64Utils.isPositive(size);
    }

    private void touch(SideBook b) {
        if (b.before == null) {
            b.before = top(b);
            touched.add(b);
        }
    }

    private void attach(Node q) {
        touch(q.book);
        Node level = q.book.levels.get(q.price);
        if (level == null) {
            level = pools.borrow();
            level.price = q.price;
            level.size = Decimal64Utils.ZERO;
            level.orders = 0;
            q.book.levels.put(q.price, level);
        }
        level.size = Decimal64Utils.add(level.size, q.size);
        level.orders++;
    }

    private void detach(Node q) {
        touch(q.book);
        Node level = q.book.levels.get(q.price);
        level.size = Decimal64Utils.subtract(level.size, q.size);
        if (--level.orders == 0) {
            q.book.levels.remove(q.price);
            pools.release(level);
        }
    }

    private List<long[]> top(SideBook b) {
        List<long[]> result = new ArrayList<>();
        for (Node level : b.levels.values()) {
            if (result.size() >= depth)
                break;
            result.add(new long[]{level.price, level.size, level.orders});
        }
        return result;
    }

    /** Merges the old and new top levels (both best first) into L2 changes, tracking the level index k. */
    private void diff(SideBook b, ObjectArrayList<BaseEntryInfo> out) {
        List<long[]> old = b.before, now = top(b);
        b.before = null;
        QuoteSide side = b.key.side();
        long ex = b.key.exchangeId();
        for (int i = 0, j = 0, k = 0; i < old.size() || j < now.size(); ) {
            int c = i == old.size() ? -1 : j == now.size() ? 1 : b.levels.comparator().compare(now.get(j)[0], old.get(i)[0]);
            if (c < 0) {
                long[] l = now.get(j++);
                out.add(l2New(k++, l[0], l[1], side, ex, (int) l[2]));
            } else if (c > 0) {
                long[] l = old.get(i++);
                out.add(l2Update(k, QuoteUpdateAction.CANCEL, l[0], l[1], side, ex, (int) l[2]));
            } else {
                long[] o = old.get(i++), l = now.get(j++);
                if (Decimal64Utils.compareTo(o[1], l[1]) != 0 || o[2] != l[2])
                    out.add(l2Update(k, QuoteUpdateAction.MODIFY, l[0], l[1], side, ex, (int) l[2]));
                k++;
            }
        }
    }
}

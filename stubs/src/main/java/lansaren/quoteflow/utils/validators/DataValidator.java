// Stand-in for the quoteflow library's DataValidator, written from its callers in this project.
package lansaren.quoteflow.utils.validators;

import com.epam.deltix.dfp.Decimal64Utils;
import lansaren.quoteflow.DataProcessor;
import lansaren.timebase.api.messages.QuoteSide;
import lansaren.timebase.api.messages.QuoteUpdateAction;
import lansaren.timebase.api.messages.universal.*;
import lansaren.util.collections.generated.ObjectList;
import rtmath.containers.interfaces.LogProcessor;

import java.util.*;

/**
 * Checks an L3 feed and logs what is wrong: duplicate quote ids on insert, unknown quote ids on update/cancel,
 * sizes that are not positive, and a crossed (or locked) book of an exchange after a package. A snapshot starts over.
 */
public class DataValidator {
    private final String symbol;
    private final LogProcessor logger;
    private final Map<String, Quote> quotes = new HashMap<>();
    private final Map<Long, TreeMap<Long, Integer>[]> books = new HashMap<>(); // exchange -> {bids, asks}: price -> quotes

    private record Quote(long exchangeId, QuoteSide side, long price, long size) {
    }

    /** The two decimals and the flag tune checks of the real validator (the caller passes NaN and true); unused here. */
    public DataValidator(String symbol, LogProcessor logger, long decimalA, long decimalB, boolean flag) {
        this.symbol = symbol;
        this.logger = logger;
    }

    public void sendPackage(PackageHeaderInfo p) {
        if (p.getPackageType() == PackageType.VENDOR_SNAPSHOT) {
            quotes.clear();
            books.clear();
        }
        Set<Long> touched = new LinkedHashSet<>();
        ObjectList<BaseEntryInfo> entries = p.getEntries();
        for (int i = 0; entries != null && i < entries.size(); i++) {
            BaseEntryInfo e = entries.get(i);
            if (e instanceof L3EntryNew) {
                L3EntryNew n = (L3EntryNew) e;
                String id = String.valueOf(n.getQuoteId());
                checkSize(e, "new", id);
                if (quotes.containsKey(id)) {
                    report("duplicate quote id " + id);
                    remove(id);
                }
                quotes.put(id, new Quote(n.getExchangeId(), n.getSide(), n.getPrice(), n.getSize()));
                count(quotes.get(id), 1);
                touched.add(n.getExchangeId());
            } else if (e instanceof L3EntryUpdate) {
                L3EntryUpdate u = (L3EntryUpdate) e;
                String id = String.valueOf(u.getQuoteId());
                Quote q = quotes.get(id);
                if (q == null) {
                    report("unknown quote id " + id + " on " + u.getAction());
                } else if (u.getAction() == QuoteUpdateAction.CANCEL) {
                    remove(id);
                } else {
                    checkSize(e, "modified", id);
                    remove(id);
                    quotes.put(id, new Quote(q.exchangeId(), q.side(), Decimal64Utils.isNull(u.getPrice()) ? q.price() : u.getPrice(), u.getSize()));
                    count(quotes.get(id), 1);
                    touched.add(q.exchangeId());
                }
            } else if (e instanceof TradeEntry) {
                TradeEntry t = (TradeEntry) e;
                for (CharSequence id : new CharSequence[]{t.getBuyerOrderId(), t.getSellerOrderId()}) {
                    Quote q = id == null ? null : quotes.get(id.toString());
                    if (q != null) { // a trade executes the resting quote it names
                        remove(id.toString());
                        long size = Decimal64Utils.subtract(q.size(), t.getSize());
                        if (Decimal64Utils.isPositive(size)) {
                            quotes.put(id.toString(), new Quote(q.exchangeId(), q.side(), q.price(), size));
                            count(quotes.get(id.toString()), 1);
                        }
                    }
                }
            }
        }
        for (long exchangeId : touched) {
            TreeMap<Long, Integer>[] book = books.get(exchangeId);
            if (book != null && !book[0].isEmpty() && !book[1].isEmpty()
                    && Decimal64Utils.compareTo(book[0].lastKey(), book[1].firstKey()) >= 0)
                report("crossed book on exchange " + exchangeId + ": bid " + Decimal64Utils.toString(book[0].lastKey())
                        + " >= ask " + Decimal64Utils.toString(book[1].firstKey()));
        }
    }

    private void checkSize(BaseEntryInfo e, String what, String id) {
        if (Decimal64Utils.isNull(e.getSize()) || !Decimal64Utils.isPositive(e.getSize()))
            report("size " + Decimal64Utils.toString(e.getSize()) + " of " + what + " quote " + id + " is not positive");
    }

    private void remove(String id) {
        count(quotes.remove(id), -1);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void count(Quote q, int delta) {
        TreeMap<Long, Integer>[] book = books.computeIfAbsent(q.exchangeId(), k -> new TreeMap[]{
                new TreeMap<Long, Integer>(Decimal64Utils::compareTo), new TreeMap<Long, Integer>(Decimal64Utils::compareTo)});
        book[q.side() == QuoteSide.BID ? 0 : 1].merge(q.price(), delta, (a, b) -> a + b == 0 ? null : a + b);
    }

    private void report(String problem) {
        DataProcessor.log(logger, "DataValidator " + symbol + ": " + problem);
    }
}

// Stand-in for the quoteflow library's L1L2ConverterFull, written from its callers in this project.
package lansaren.quoteflow.l1l2converter;

import com.epam.deltix.dfp.Decimal64Utils;
import lansaren.quoteflow.DataProcessor;
import lansaren.timebase.api.messages.MarketMessageInfo;
import lansaren.timebase.api.messages.QuoteUpdateAction;
import lansaren.timebase.api.messages.universal.BaseEntryInfo;
import lansaren.timebase.api.messages.universal.L1Entry;
import lansaren.timebase.api.messages.universal.PackageHeaderInfo;
import lansaren.util.collections.generated.ObjectArrayList;
import lansaren.util.collections.generated.ObjectList;

import java.util.HashSet;
import java.util.Set;

/**
 * Best bid/offer (L1Entry) to level 0 of an L2 book per exchange and side: L2EntryNew when the side appears,
 * L2EntryUpdate MODIFY while it stays, CANCEL when its price or size goes away. Other entries pass through.
 */
public class L1L2ConverterFull extends DataProcessor {
    private final String symbol;
    private final Set<BookKey> present = new HashSet<>(); // sides that have a level 0

    public L1L2ConverterFull(CharSequence symbol) {
        this.symbol = symbol.toString();
    }

    @Override
    public void sendPackage(MarketMessageInfo message) {
        if (!(message instanceof PackageHeaderInfo)) {
            log("L1L2ConverterFull " + symbol + ": unsupported message " + message);
            return;
        }
        PackageHeaderInfo p = (PackageHeaderInfo) message;
        Set<Long> snapshot = snapshotExchanges(p);
        present.removeIf(k -> replaces(snapshot, k.exchangeId()));
        ObjectList<BaseEntryInfo> in = p.getEntries();
        ObjectArrayList<BaseEntryInfo> out = new ObjectArrayList<>();
        for (int i = 0; in != null && i < in.size(); i++) {
            if (!(in.get(i) instanceof L1Entry)) {
                out.add(in.get(i));
                continue;
            }
            L1Entry e = (L1Entry) in.get(i);
            BookKey key = new BookKey(e.getExchangeId(), e.getSide());
            if (!Decimal64Utils.isNull(e.getPrice()) && !Decimal64Utils.isNull(e.getSize()) && Decimal64Utils.isPositive(e.getSize()))
                out.add(present.add(key)
                        ? l2New(0, e.getPrice(), e.getSize(), e.getSide(), e.getExchangeId(), 1)
                        : l2Update(0, QuoteUpdateAction.MODIFY, e.getPrice(), e.getSize(), e.getSide(), e.getExchangeId(), 1));
            else if (present.remove(key))
                out.add(l2Update(0, QuoteUpdateAction.CANCEL, e.getPrice(), e.getSize(), e.getSide(), e.getExchangeId(), 0));
        }
        emitPackage(symbol, p, p.getSourceId(), p.getPackageType(), out);
    }
}

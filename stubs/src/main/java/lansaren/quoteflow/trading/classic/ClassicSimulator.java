// Stand-in for the quoteflow library's ClassicSimulator, written from its callers in this project.
package lansaren.quoteflow.trading.classic;

import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.quoteflow.trading.BookGateway;
import lansaren.timebase.api.messages.QuoteSide;
import lansaren.timebase.api.messages.universal.BaseEntryInfo;
import lansaren.timebase.api.messages.universal.L1Entry;
import lansaren.timebase.api.messages.universal.PackageHeaderInfo;
import lansaren.util.collections.generated.ObjectList;
import rtmath.containers.interfaces.TimeProvider;

/**
 * Executes the orders it is sent against best bid/offer data: one book holding the best bid and ask
 * of each exchange, whatever exchange the order names.
 */
public class ClassicSimulator extends BookGateway {
    public ClassicSimulator(CharSequence symbol, TimeProvider timeProvider) {
        super(symbol, timeProvider);
        book(Long.MIN_VALUE);
    }

    /** Each L1Entry replaces its side's quote of its exchange; no price or size removes it. */
    public void updateByMarketData(PackageHeaderInfo data) {
        ObjectList<BaseEntryInfo> entries = data.getEntries();
        for (int i = 0; entries != null && i < entries.size(); i++)
            if (entries.get(i) instanceof L1Entry) {
                L1Entry e = (L1Entry) entries.get(i);
                boolean bid = e.getSide() == QuoteSide.BID;
                applyQuote(books.get(0), (bid ? "BID." : "ASK.") + AlphanumericCodec.decode(e.getExchangeId()), bid, e.getPrice(), e.getSize());
            }
        settle();
    }
}

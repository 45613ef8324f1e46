// Stand-in for the quoteflow library's LegacyToUniversalConverter, written from its callers in this project.
package lansaren.quoteflow;

import com.epam.deltix.dfp.Decimal64Utils;
import lansaren.timebase.api.messages.BestBidOfferMessage;
import lansaren.timebase.api.messages.MarketMessageInfo;
import lansaren.timebase.api.messages.QuoteSide;
import lansaren.timebase.api.messages.universal.BaseEntryInfo;
import lansaren.timebase.api.messages.universal.L1Entry;
import lansaren.timebase.api.messages.universal.PackageHeaderInfo;
import lansaren.timebase.api.messages.universal.PackageType;
import lansaren.util.collections.generated.ObjectArrayList;

/**
 * Universal packages pass through. A BestBidOfferMessage becomes an incremental package with one L1Entry per side
 * that has a price (a side without price is left out; a size that is not positive tells the next stage to clear it).
 */
public class LegacyToUniversalConverter extends DataProcessor {
    @Override
    public void sendPackage(MarketMessageInfo message) {
        if (message instanceof PackageHeaderInfo) {
            emit(message);
        } else if (message instanceof BestBidOfferMessage) {
            BestBidOfferMessage bbo = (BestBidOfferMessage) message;
            ObjectArrayList<BaseEntryInfo> entries = new ObjectArrayList<>();
            add(entries, bbo.getBidPrice(), bbo.getBidSize(), QuoteSide.BID, bbo.getExchangeId());
            add(entries, bbo.getOfferPrice(), bbo.getOfferSize(), QuoteSide.ASK, bbo.getExchangeId());
            if (entries.size() > 0)
                emit(newPackage(bbo.getSymbol(), bbo, Long.MIN_VALUE, PackageType.INCREMENTAL_UPDATE, entries));
        } else {
            log("LegacyToUniversalConverter: unsupported message " + message);
        }
    }

    private static void add(ObjectArrayList<BaseEntryInfo> entries, long price, long size, QuoteSide side, long exchangeId) {
        if (Decimal64Utils.isNull(price))
            return;
        L1Entry e = new L1Entry();
        e.setPrice(price);
        e.setSize(size);
        e.setSide(side);
        e.setExchangeId(exchangeId);
        entries.add(e);
    }
}

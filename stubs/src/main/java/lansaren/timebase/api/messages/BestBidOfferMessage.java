// Stand-in for the time-series legacy BestBidOfferMessage, written from its callers in this project.
package lansaren.timebase.api.messages;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;
import lansaren.anvil.util.annotation.Alphanumeric;

public class BestBidOfferMessage extends MarketMessage {
    private long bidPrice = Decimal64Utils.NULL;
    private long bidSize = Decimal64Utils.NULL;
    private long offerPrice = Decimal64Utils.NULL;
    private long offerSize = Decimal64Utils.NULL;
    private long exchangeId = Long.MIN_VALUE;

    @Decimal
    public long getBidPrice() {
        return bidPrice;
    }

    public void setBidPrice(long bidPrice) {
        this.bidPrice = bidPrice;
    }

    @Decimal
    public long getBidSize() {
        return bidSize;
    }

    public void setBidSize(long bidSize) {
        this.bidSize = bidSize;
    }

    @Decimal
    public long getOfferPrice() {
        return offerPrice;
    }

    public void setOfferPrice(long offerPrice) {
        this.offerPrice = offerPrice;
    }

    @Decimal
    public long getOfferSize() {
        return offerSize;
    }

    public void setOfferSize(long offerSize) {
        this.offerSize = offerSize;
    }

    @Alphanumeric
    public long getExchangeId() {
        return exchangeId;
    }

    public void setExchangeId(long exchangeId) {
        this.exchangeId = exchangeId;
    }
}

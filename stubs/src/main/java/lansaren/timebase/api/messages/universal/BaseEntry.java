// Stand-in for the fields every universal package entry has (price, size, exchange), written from its callers in this project.
package lansaren.timebase.api.messages.universal;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;
import lansaren.anvil.util.annotation.Alphanumeric;

public abstract class BaseEntry implements BaseEntryInfo {
    private long price = Decimal64Utils.NULL;
    private long size = Decimal64Utils.NULL;
    private long exchangeId = Long.MIN_VALUE;

    @Decimal
    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    @Decimal
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Alphanumeric
    public long getExchangeId() {
        return exchangeId;
    }

    public void setExchangeId(long exchangeId) {
        this.exchangeId = exchangeId;
    }
}

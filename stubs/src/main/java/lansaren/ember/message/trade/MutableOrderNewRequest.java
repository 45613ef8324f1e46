// Stand-in for the execution server's MutableOrderNewRequest, written from its callers in this project.
package lansaren.ember.message.trade;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

public class MutableOrderNewRequest extends MutableOrderEntryRequest implements OrderNewRequest {
    private long minQuantity = Decimal64Utils.NULL;
    private long displayQuantity = Decimal64Utils.NULL;

    public MutableOrderNewRequest() {
    }

    public MutableOrderNewRequest(OrderNewRequest src) {
        copy(src);
        minQuantity = src.getMinQuantity();
        displayQuantity = src.getDisplayQuantity();
    }

    @Decimal
    public long getMinQuantity() { return minQuantity; }

    public void setMinQuantity(long minQuantity) { this.minQuantity = minQuantity; }

    public boolean hasMinQuantity() { return !Decimal64Utils.isNull(minQuantity); }

    @Decimal
    public long getDisplayQuantity() { return displayQuantity; }

    public void setDisplayQuantity(long displayQuantity) { this.displayQuantity = displayQuantity; }

    public boolean hasDisplayQuantity() { return !Decimal64Utils.isNull(displayQuantity); }
}

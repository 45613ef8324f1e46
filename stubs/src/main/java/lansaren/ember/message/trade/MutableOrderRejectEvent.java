// Stand-in for the execution server's MutableOrderRejectEvent, written from its callers in this project.
package lansaren.ember.message.trade;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

public class MutableOrderRejectEvent extends MutableOrderEvent implements OrderRejectEvent {
    private long minQuantity = Decimal64Utils.NULL;
    private long displayQuantity = Decimal64Utils.NULL;
    private TimeInForce timeInForce;

    @Decimal
    public long getMinQuantity() { return minQuantity; }

    public void setMinQuantity(long minQuantity) { this.minQuantity = minQuantity; }

    @Decimal
    public long getDisplayQuantity() { return displayQuantity; }

    public void setDisplayQuantity(long displayQuantity) { this.displayQuantity = displayQuantity; }

    public TimeInForce getTimeInForce() { return timeInForce; }

    public void setTimeInForce(TimeInForce timeInForce) { this.timeInForce = timeInForce; }
}

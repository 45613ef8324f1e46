// Stand-in for the fields time-series new and replace requests share, written from its callers in this project.
package lansaren.timebase.api.messages.trade;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;
import lansaren.util.collections.generated.ObjectList;

public abstract class AbstractOrderEntryRequest extends AbstractOrderRequest implements OrderEntryRequestInterface {
    private OrderType orderType;
    private long limitPrice;
    private long stopPrice;
    private Side side;
    private long quantity;
    private TimeInForce timeInForce;
    private long expireTime;
    private CharSequence traderId;
    private ObjectList<CustomAttributeInfo> attributes;

    @Override
    public void reset() {
        super.reset();
        orderType = null;
        limitPrice = stopPrice = quantity = Decimal64Utils.NULL;
        side = null;
        timeInForce = null;
        expireTime = Long.MIN_VALUE;
        traderId = null;
        attributes = null;
    }

    public OrderType getOrderType() {
        return orderType;
    }

    public void setOrderType(OrderType orderType) {
        this.orderType = orderType;
    }

    @Decimal
    public long getLimitPrice() {
        return limitPrice;
    }

    public void setLimitPrice(long limitPrice) {
        this.limitPrice = limitPrice;
    }

    public void nullifyLimitPrice() {
        limitPrice = Decimal64Utils.NULL;
    }

    @Decimal
    public long getStopPrice() {
        return stopPrice;
    }

    public void setStopPrice(long stopPrice) {
        this.stopPrice = stopPrice;
    }

    public void nullifyStopPrice() {
        stopPrice = Decimal64Utils.NULL;
    }

    public Side getSide() {
        return side;
    }

    public void setSide(Side side) {
        this.side = side;
    }

    @Decimal
    public long getQuantity() {
        return quantity;
    }

    public void setQuantity(long quantity) {
        this.quantity = quantity;
    }

    public TimeInForce getTimeInForce() {
        return timeInForce;
    }

    public void setTimeInForce(TimeInForce timeInForce) {
        this.timeInForce = timeInForce;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void nullifyExpireTime() {
        expireTime = Long.MIN_VALUE;
    }

    public CharSequence getTraderId() {
        return traderId;
    }

    public void setTraderId(CharSequence traderId) {
        this.traderId = traderId;
    }

    public ObjectList<CustomAttributeInfo> getAttributes() {
        return attributes;
    }

    public void setAttributes(ObjectList<CustomAttributeInfo> attributes) {
        this.attributes = attributes;
    }
}

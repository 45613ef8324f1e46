// Stand-in for the execution server's order entry request base, written from its callers in this project.
package lansaren.ember.message.trade;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;
import lansaren.ember.message.smd.InstrumentType;
import lansaren.util.collections.generated.ObjectArrayList;
import lansaren.util.collections.generated.ObjectList;

/** Fields shared by new and replace requests. Decimals default to Decimal64Utils.NULL. */
public abstract class MutableOrderEntryRequest extends MutableOrderRequest implements OrderEntryRequest {
    private long sequence = Long.MIN_VALUE;
    private long expireTime = Long.MIN_VALUE;
    private long quantity = Decimal64Utils.NULL;
    private long limitPrice = Decimal64Utils.NULL;
    private long stopPrice = Decimal64Utils.NULL;
    private OrderType orderType;
    private TimeInForce timeInForce;
    private InstrumentType instrumentType;
    private CharSequence traderId;
    private ObjectList<CustomAttribute> attributes;

    protected void copy(OrderEntryRequest src) {
        super.copy(src);
        sequence = src.getSequence();
        expireTime = src.getExpireTime();
        quantity = src.getQuantity();
        limitPrice = src.getLimitPrice();
        stopPrice = src.getStopPrice();
        orderType = src.getOrderType();
        timeInForce = src.getTimeInForce();
        instrumentType = src.getInstrumentType();
        traderId = text(src.getTraderId());
        attributes = null;
        if (src.hasAttributes()) {
            ObjectList<CustomAttribute> from = src.getAttributes();
            ObjectArrayList<CustomAttribute> to = new ObjectArrayList<>(from.size());
            for (int i = 0; i < from.size(); i++) {
                MutableCustomAttribute a = new MutableCustomAttribute();
                a.setKey(from.get(i).getKey());
                a.setValue(text(from.get(i).getValue()));
                to.add(a);
            }
            attributes = to;
        }
    }

    public long getSequence() { return sequence; }

    public void setSequence(long sequence) { this.sequence = sequence; }

    public long getExpireTime() { return expireTime; }

    public void setExpireTime(long expireTime) { this.expireTime = expireTime; }

    public boolean hasExpireTime() { return expireTime != Long.MIN_VALUE; }

    @Decimal
    public long getQuantity() { return quantity; }

    public void setQuantity(long quantity) { this.quantity = quantity; }

    @Decimal
    public long getLimitPrice() { return limitPrice; }

    public void setLimitPrice(long limitPrice) { this.limitPrice = limitPrice; }

    public boolean hasLimitPrice() { return !Decimal64Utils.isNull(limitPrice); }

    @Decimal
    public long getStopPrice() { return stopPrice; }

    public void setStopPrice(long stopPrice) { this.stopPrice = stopPrice; }

    public OrderType getOrderType() { return orderType; }

    public void setOrderType(OrderType orderType) { this.orderType = orderType; }

    public boolean hasOrderType() { return orderType != null; }

    public TimeInForce getTimeInForce() { return timeInForce; }

    public void setTimeInForce(TimeInForce timeInForce) { this.timeInForce = timeInForce; }

    public boolean hasTimeInForce() { return timeInForce != null; }

    public InstrumentType getInstrumentType() { return instrumentType; }

    public void setInstrumentType(InstrumentType instrumentType) { this.instrumentType = instrumentType; }

    public boolean hasInstrumentType() { return instrumentType != null; }

    public CharSequence getTraderId() { return traderId; }

    public void setTraderId(CharSequence traderId) { this.traderId = traderId; }

    public ObjectList<CustomAttribute> getAttributes() { return attributes; }

    public void setAttributes(ObjectList<CustomAttribute> attributes) { this.attributes = attributes; }

    public boolean hasAttributes() { return attributes != null; }
}

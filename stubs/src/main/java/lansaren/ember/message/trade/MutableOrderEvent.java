// Stand-in for the execution server's order event base, written from its callers in this project.
package lansaren.ember.message.trade;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;
import lansaren.ember.message.smd.InstrumentType;
import lansaren.util.collections.generated.ObjectList;

/**
 * Fields shared by the mutable order events (every field that more than one event type carries).
 * Ids and the timestamp default to Long.MIN_VALUE, decimals to Decimal64Utils.NULL, objects to null.
 * Getters return the very object last set (the adapter writes into the builders it set).
 */
public abstract class MutableOrderEvent extends MutableOrderMessage implements OrderEvent {
    private CharSequence eventId;
    private CharSequence originalOrderId;
    private CharSequence requestId;
    private CharSequence reason;
    private OrderStatus orderStatus;
    private OrderType orderType;
    private InstrumentType instrumentType;
    private long quantity = Decimal64Utils.NULL;
    private long limitPrice = Decimal64Utils.NULL;
    private long remainingQuantity = Decimal64Utils.NULL;
    private long cumulativeQuantity = Decimal64Utils.NULL;
    private long averagePrice = Decimal64Utils.NULL;
    private int lansarenRejectCode = Integer.MIN_VALUE;
    private ObjectList<CustomAttribute> attributes;

    public CharSequence getEventId() { return eventId; }

    public void setEventId(CharSequence eventId) { this.eventId = eventId; }

    public CharSequence getOriginalOrderId() { return originalOrderId; }

    public void setOriginalOrderId(CharSequence originalOrderId) { this.originalOrderId = originalOrderId; }

    public CharSequence getRequestId() { return requestId; }

    public void setRequestId(CharSequence requestId) { this.requestId = requestId; }

    public CharSequence getReason() { return reason; }

    public void setReason(CharSequence reason) { this.reason = reason; }

    public OrderStatus getOrderStatus() { return orderStatus; }

    public void setOrderStatus(OrderStatus orderStatus) { this.orderStatus = orderStatus; }

    public OrderType getOrderType() { return orderType; }

    public void setOrderType(OrderType orderType) { this.orderType = orderType; }

    public InstrumentType getInstrumentType() { return instrumentType; }

    public void setInstrumentType(InstrumentType instrumentType) { this.instrumentType = instrumentType; }

    @Decimal
    public long getQuantity() { return quantity; }

    public void setQuantity(long quantity) { this.quantity = quantity; }

    @Decimal
    public long getLimitPrice() { return limitPrice; }

    public void setLimitPrice(long limitPrice) { this.limitPrice = limitPrice; }

    @Decimal
    public long getRemainingQuantity() { return remainingQuantity; }

    public void setRemainingQuantity(long remainingQuantity) { this.remainingQuantity = remainingQuantity; }

    @Decimal
    public long getCumulativeQuantity() { return cumulativeQuantity; }

    public void setCumulativeQuantity(long cumulativeQuantity) { this.cumulativeQuantity = cumulativeQuantity; }

    @Decimal
    public long getAveragePrice() { return averagePrice; }

    public void setAveragePrice(long averagePrice) { this.averagePrice = averagePrice; }

    public int getLansarenRejectCode() { return lansarenRejectCode; }

    public void setLansarenRejectCode(int lansarenRejectCode) { this.lansarenRejectCode = lansarenRejectCode; }

    public ObjectList<CustomAttribute> getAttributes() { return attributes; }

    public void setAttributes(ObjectList<CustomAttribute> attributes) { this.attributes = attributes; }
}

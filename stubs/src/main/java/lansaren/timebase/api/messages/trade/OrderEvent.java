// Stand-in for the time-series order event base class (the fields all order events share), written from its callers in this project.
package lansaren.timebase.api.messages.trade;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;
import lansaren.util.collections.generated.ObjectArrayList;
import lansaren.util.collections.generated.ObjectList;

/** Setters keep the references they are given; clone() copies text and attributes. */
public abstract class OrderEvent extends OrderMessage implements OrderEventInfo, Cloneable {
    private OrderStatus orderStatus;
    private Side side;
    private long remainingQuantity = Decimal64Utils.NULL;
    private long cumulativeQuantity = Decimal64Utils.NULL;
    private long averagePrice = Decimal64Utils.NULL;
    private ObjectList<CustomAttributeInfo> attributes;
    private CharSequence requestId; // cancel, cancel reject
    private CharSequence reason; // reject, cancel, cancel reject, replace reject
    private int lansarenRejectCode; // rejects
    private CharSequence originalOrderId; // replace, replace reject

    public boolean hasRequestId() {
        return requestId != null;
    }

    public CharSequence getRequestId() {
        return requestId;
    }

    public void setRequestId(CharSequence requestId) {
        this.requestId = requestId;
    }

    public boolean hasReason() {
        return reason != null;
    }

    public CharSequence getReason() {
        return reason;
    }

    public void setReason(CharSequence reason) {
        this.reason = reason;
    }

    public int getLansarenRejectCode() {
        return lansarenRejectCode;
    }

    public void setLansarenRejectCode(int lansarenRejectCode) {
        this.lansarenRejectCode = lansarenRejectCode;
    }

    public CharSequence getOriginalOrderId() {
        return originalOrderId;
    }

    public void setOriginalOrderId(CharSequence originalOrderId) {
        this.originalOrderId = originalOrderId;
    }

    public OrderStatus getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(OrderStatus orderStatus) {
        this.orderStatus = orderStatus;
    }

    public Side getSide() {
        return side;
    }

    public void setSide(Side side) {
        this.side = side;
    }

    @Decimal
    public long getRemainingQuantity() {
        return remainingQuantity;
    }

    public void setRemainingQuantity(long remainingQuantity) {
        this.remainingQuantity = remainingQuantity;
    }

    @Decimal
    public long getCumulativeQuantity() {
        return cumulativeQuantity;
    }

    public void setCumulativeQuantity(long cumulativeQuantity) {
        this.cumulativeQuantity = cumulativeQuantity;
    }

    @Decimal
    public long getAveragePrice() {
        return averagePrice;
    }

    public void setAveragePrice(long averagePrice) {
        this.averagePrice = averagePrice;
    }

    public boolean hasAttributes() {
        return attributes != null;
    }

    public ObjectList<CustomAttributeInfo> getAttributes() {
        return attributes;
    }

    public void setAttributes(ObjectList<CustomAttributeInfo> attributes) {
        this.attributes = attributes;
    }

    public String getEventType() {
        return getClass().getSimpleName();
    }

    @Override
    public OrderEvent clone() {
        try {
            OrderEvent copy = (OrderEvent) super.clone();
            copy.orderId = text(orderId);
            copy.symbol = text(symbol);
            copy.requestId = text(requestId);
            copy.reason = text(reason);
            copy.originalOrderId = text(originalOrderId);
            if (attributes != null) {
                ObjectArrayList<CustomAttributeInfo> list = new ObjectArrayList<>(attributes.size());
                for (int i = 0; i < attributes.size(); i++) {
                    CustomAttribute a = new CustomAttribute();
                    a.setKey(attributes.get(i).getKey());
                    a.setValue(text(attributes.get(i).getValue()));
                    list.add(a);
                }
                copy.attributes = list;
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static String text(CharSequence s) {
        return s == null ? null : s.toString();
    }

    @Override
    public String toString() { // for log lines
        return getEventType() + " orderId=" + orderId + " orderStatus=" + orderStatus;
    }
}

// Stand-in for the time-series OrderReplaceEvent, written from its callers in this project.
package lansaren.timebase.api.messages.trade;

public class OrderReplaceEvent extends OrderEvent implements OrderReplaceEventInfo {
    private CharSequence originalOrderId;

    public CharSequence getOriginalOrderId() {
        return originalOrderId;
    }

    public void setOriginalOrderId(CharSequence originalOrderId) {
        this.originalOrderId = originalOrderId;
    }

    @Override
    public OrderReplaceEvent clone() {
        OrderReplaceEvent copy = (OrderReplaceEvent) super.clone();
        copy.originalOrderId = text(originalOrderId);
        return copy;
    }
}

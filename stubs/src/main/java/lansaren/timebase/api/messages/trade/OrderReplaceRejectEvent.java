// Stand-in for the time-series OrderReplaceRejectEvent, written from its callers in this project.
package lansaren.timebase.api.messages.trade;

public class OrderReplaceRejectEvent extends OrderEvent implements OrderReplaceRejectEventInfo {
    private CharSequence originalOrderId;
    private CharSequence reason;
    private int lansarenRejectCode;

    public CharSequence getOriginalOrderId() {
        return originalOrderId;
    }

    public void setOriginalOrderId(CharSequence originalOrderId) {
        this.originalOrderId = originalOrderId;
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

    @Override
    public OrderReplaceRejectEvent clone() {
        OrderReplaceRejectEvent copy = (OrderReplaceRejectEvent) super.clone();
        copy.originalOrderId = text(originalOrderId);
        copy.reason = text(reason);
        return copy;
    }
}

// Stand-in for the time-series OrderCancelRejectEvent, written from its callers in this project.
package lansaren.timebase.api.messages.trade;

public class OrderCancelRejectEvent extends OrderEvent implements OrderCancelRejectEventInfo {
    private CharSequence requestId;
    private CharSequence reason;
    private int lansarenRejectCode;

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

    @Override
    public OrderCancelRejectEvent clone() {
        OrderCancelRejectEvent copy = (OrderCancelRejectEvent) super.clone();
        copy.requestId = text(requestId);
        copy.reason = text(reason);
        return copy;
    }
}

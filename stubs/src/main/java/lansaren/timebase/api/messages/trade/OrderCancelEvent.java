// Stand-in for the time-series OrderCancelEvent, written from its callers in this project.
package lansaren.timebase.api.messages.trade;

public class OrderCancelEvent extends OrderEvent implements OrderCancelEventInfo {
    private CharSequence requestId;
    private CharSequence reason;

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

    @Override
    public OrderCancelEvent clone() {
        OrderCancelEvent copy = (OrderCancelEvent) super.clone();
        copy.requestId = text(requestId);
        copy.reason = text(reason);
        return copy;
    }
}

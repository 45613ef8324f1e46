// Stand-in for the time-series OrderRejectEvent, written from its callers in this project.
package lansaren.timebase.api.messages.trade;

public class OrderRejectEvent extends OrderEvent implements OrderRejectEventInfo {
    private CharSequence reason;
    private int lansarenRejectCode;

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
    public OrderRejectEvent clone() {
        OrderRejectEvent copy = (OrderRejectEvent) super.clone();
        copy.reason = text(reason);
        return copy;
    }
}

// Stand-in for the time-series OrderCancelRequest, written from its callers in this project.
package lansaren.timebase.api.messages.trade;

public class OrderCancelRequest extends AbstractOrderRequest implements OrderCancelRequestInterface {
    private CharSequence requestId;
    private CharSequence externalOrderId;
    private CharSequence reason;

    @Override
    public void reset() {
        super.reset();
        requestId = externalOrderId = reason = null;
    }

    public CharSequence getRequestId() {
        return requestId;
    }

    public void setRequestId(CharSequence requestId) {
        this.requestId = requestId;
    }

    public CharSequence getExternalOrderId() {
        return externalOrderId;
    }

    public void setExternalOrderId(CharSequence externalOrderId) {
        this.externalOrderId = externalOrderId;
    }

    public CharSequence getReason() {
        return reason;
    }

    public void setReason(CharSequence reason) {
        this.reason = reason;
    }
}

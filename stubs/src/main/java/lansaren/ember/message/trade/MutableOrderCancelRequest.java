// Stand-in for the execution server's MutableOrderCancelRequest, written from its callers in this project.
package lansaren.ember.message.trade;

public class MutableOrderCancelRequest extends MutableOrderRequest implements OrderCancelRequest {
    private CharSequence requestId;
    private CharSequence reason;

    public MutableOrderCancelRequest() {
    }

    public MutableOrderCancelRequest(OrderCancelRequest src) {
        copy(src);
        requestId = text(src.getRequestId());
        reason = text(src.getReason());
        setExternalOrderId(text(src.getExternalOrderId()));
    }

    public CharSequence getRequestId() { return requestId; }

    public void setRequestId(CharSequence requestId) { this.requestId = requestId; }

    public CharSequence getReason() { return reason; }

    public void setReason(CharSequence reason) { this.reason = reason; }
}

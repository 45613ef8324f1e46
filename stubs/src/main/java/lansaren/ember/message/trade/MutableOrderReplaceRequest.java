// Stand-in for the execution server's MutableOrderReplaceRequest, written from its callers in this project.
package lansaren.ember.message.trade;

public class MutableOrderReplaceRequest extends MutableOrderEntryRequest implements OrderReplaceRequest {
    private CharSequence originalOrderId;

    public MutableOrderReplaceRequest() {
    }

    public MutableOrderReplaceRequest(OrderReplaceRequest src) {
        copy(src);
        originalOrderId = text(src.getOriginalOrderId());
        setExternalOrderId(text(src.getExternalOrderId()));
    }

    public CharSequence getOriginalOrderId() { return originalOrderId; }

    public void setOriginalOrderId(CharSequence originalOrderId) { this.originalOrderId = originalOrderId; }
}

// Stand-in for the time-series OrderReplaceRequest, written from its callers in this project.
package lansaren.timebase.api.messages.trade;

public class OrderReplaceRequest extends AbstractOrderEntryRequest implements OrderReplaceRequestInterface {
    private CharSequence originalOrderId;
    private CharSequence externalOrderId;

    @Override
    public void reset() {
        super.reset();
        originalOrderId = externalOrderId = null;
    }

    public CharSequence getOriginalOrderId() {
        return originalOrderId;
    }

    public void setOriginalOrderId(CharSequence originalOrderId) {
        this.originalOrderId = originalOrderId;
    }

    public CharSequence getExternalOrderId() {
        return externalOrderId;
    }

    public void setExternalOrderId(CharSequence externalOrderId) {
        this.externalOrderId = externalOrderId;
    }
}

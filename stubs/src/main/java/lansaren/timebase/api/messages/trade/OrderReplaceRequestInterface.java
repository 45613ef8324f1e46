// Stand-in for the time-series OrderReplaceRequestInterface, written from its callers in this project.
package lansaren.timebase.api.messages.trade;

public interface OrderReplaceRequestInterface extends OrderEntryRequestInterface {
    CharSequence getOriginalOrderId();

    void setOriginalOrderId(CharSequence originalOrderId);

    CharSequence getExternalOrderId();

    void setExternalOrderId(CharSequence externalOrderId);
}

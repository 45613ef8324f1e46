// Stand-in for the time-series OrderCancelRequestInterface, written from its callers in this project.
package lansaren.timebase.api.messages.trade;

public interface OrderCancelRequestInterface extends OrderRequestInterface {
    CharSequence getRequestId();

    void setRequestId(CharSequence requestId);

    CharSequence getExternalOrderId();

    void setExternalOrderId(CharSequence externalOrderId);

    CharSequence getReason();

    void setReason(CharSequence reason);
}

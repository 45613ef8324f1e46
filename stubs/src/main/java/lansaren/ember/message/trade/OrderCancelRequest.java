// Stand-in for the execution server's OrderCancelRequest, written from its callers in this project.
package lansaren.ember.message.trade;

public interface OrderCancelRequest extends OrderRequest {
    CharSequence getRequestId();

    CharSequence getReason();

    CharSequence getExternalOrderId();

    boolean hasExternalOrderId();
}

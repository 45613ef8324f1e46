// Stand-in for the execution server's OrderStatusRequest, written from its callers in this project.
package lansaren.ember.message.trade;

public interface OrderStatusRequest extends OrderRequest {
    CharSequence getExternalOrderId();

    boolean hasExternalOrderId();
}

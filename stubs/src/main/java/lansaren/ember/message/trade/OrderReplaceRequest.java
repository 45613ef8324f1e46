// Stand-in for the execution server's OrderReplaceRequest, written from its callers in this project.
package lansaren.ember.message.trade;

public interface OrderReplaceRequest extends OrderEntryRequest {
    CharSequence getOriginalOrderId();

    CharSequence getExternalOrderId();

    boolean hasExternalOrderId();
}

// Stand-in for the execution server's OrderNewRequest, written from its callers in this project.
package lansaren.ember.message.trade;

public interface OrderNewRequest extends OrderEntryRequest {
    long getMinQuantity();

    boolean hasMinQuantity();

    long getDisplayQuantity();

    boolean hasDisplayQuantity();
}

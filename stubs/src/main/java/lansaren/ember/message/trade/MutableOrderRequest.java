// Stand-in for the execution server's order request base, written from its callers in this project.
package lansaren.ember.message.trade;

/** The base of the mutable requests. */
public abstract class MutableOrderRequest extends MutableOrderMessage implements OrderRequest {
    /** Copies what src carries; text is copied so that src may be reused by its sender. */
    protected void copy(OrderRequest src) {
        sourceId = src.getSourceId();
        destinationId = src.getDestinationId();
        exchangeId = src.getExchangeId();
        timestamp = src.getTimestamp();
        orderId = text(src.getOrderId());
        symbol = text(src.getSymbol());
        side = src.getSide();
    }

    static String text(CharSequence s) { return s == null ? null : s.toString(); }

    @Override
    public String toString() { // for log lines
        return getClass().getSimpleName() + " orderId=" + orderId;
    }
}

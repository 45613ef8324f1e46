// Stand-in for the execution server's OrderRequest, written from its callers in this project.
package lansaren.ember.message.trade;

/** Members shared by new, replace, cancel and status requests. */
public interface OrderRequest extends TradeApiMessage {
    long getSourceId();

    long getDestinationId();

    CharSequence getOrderId();

    CharSequence getSymbol();

    boolean hasSymbol();

    Side getSide();

    long getTimestamp();

    long getExchangeId();

    boolean hasExchangeId();
}

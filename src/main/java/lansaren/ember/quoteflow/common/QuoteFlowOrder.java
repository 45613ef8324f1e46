/*
 * Extends the base inbound order with instrument type, symbol, trader id, a current order type and
 * a synthetic timestamp. copyFrom fills these from a new request, and clear resets every one of
 * them so the instance can be reused for another order. compareTo orders instances by the
 * synthetic timestamp alone.
 */
package lansaren.ember.quoteflow.common;

import lansaren.anvil.util.AsciiStringBuilder;
import lansaren.ember.message.smd.InstrumentType;
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.message.trade.OrderType;
import lansaren.ember.service.algorithm.v2.order.InboundOrder;

/**
 * Customization of {@link InboundOrder} that also includes a synthetic timestamp field.
 */
public class QuoteFlowOrder extends InboundOrder implements Comparable<QuoteFlowOrder> {

    private InstrumentType          instrumentType;
    /**
     * Symbol and trader id live in builders with initial capacity 32 that are refilled in place
     * rather than reallocated.
     */
    private AsciiStringBuilder      symbol = new AsciiStringBuilder(32);
    private AsciiStringBuilder      traderId = new AsciiStringBuilder(32);
    private OrderType               restatedOrderType;
    private long                    syntheticTimestamp;

    public long getSyntheticTimestamp () {
        return syntheticTimestamp;
    }

    public void setSyntheticTimestamp (long syntheticTimestamp) {
        this.syntheticTimestamp = syntheticTimestamp;
    }

    /**
     * Returns the live builder, so the text a caller holds changes when the order is cleared or
     * refilled from another request.
     */
    public CharSequence getTraderId() {
        return traderId;
    }

    /**
     * @return order type taken from the new request and updated on replace and restate events.
     */
    public OrderType getRestatedOrderType () {
        return restatedOrderType;
    }

    public CharSequence getSymbol() {
        return symbol;
    }

    public InstrumentType getInstrumentType() {
        return instrumentType;
    }

    public void setRestatedOrderType (OrderType orderType) {
        this.restatedOrderType = orderType;
    }

    @Override
    public void copyFrom(OrderNewRequest msg) {
        // Base fields are copied first, then the request's order type seeds restatedOrderType,
        // which replace and restate events later overwrite.
        super.copyFrom(msg);
        instrumentType = msg.getInstrumentType();
        symbol.clear().append(msg.getSymbol());
        traderId.clear().append(msg.getTraderId());
        restatedOrderType = msg.getOrderType();
    }

    @Override
    public void clear() {
        super.clear();
        syntheticTimestamp = 0;
        symbol.clear();
        traderId.clear();
        restatedOrderType = null;
        instrumentType = null;
    }

    @Override
    public int compareTo(QuoteFlowOrder o) {
        // Long.compare avoids the overflow that subtracting two longs could hit. Timestamps 5 and
        // 9 give a negative result, and equal timestamps give 0.
        return Long.compare(this.getSyntheticTimestamp(), o.getSyntheticTimestamp());
    }
}

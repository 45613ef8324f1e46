// Stand-in for the execution server's order request base, written from its callers in this project.
package lansaren.ember.message.trade;

import lansaren.anvil.util.annotation.Alphanumeric;

/** Fields shared by the mutable requests. Ids and the timestamp default to Long.MIN_VALUE, objects to null. */
public abstract class MutableOrderRequest implements OrderRequest {
    private long sourceId = Long.MIN_VALUE;
    private long destinationId = Long.MIN_VALUE;
    private long exchangeId = Long.MIN_VALUE;
    private long timestamp = Long.MIN_VALUE;
    private CharSequence orderId;
    private CharSequence externalOrderId;
    private CharSequence symbol;
    private Side side;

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

    @Alphanumeric
    public long getSourceId() { return sourceId; }

    public void setSourceId(long sourceId) { this.sourceId = sourceId; }

    @Alphanumeric
    public long getDestinationId() { return destinationId; }

    public void setDestinationId(long destinationId) { this.destinationId = destinationId; }

    @Alphanumeric
    public long getExchangeId() { return exchangeId; }

    public void setExchangeId(long exchangeId) { this.exchangeId = exchangeId; }

    public boolean hasExchangeId() { return exchangeId != Long.MIN_VALUE; }

    public long getTimestamp() { return timestamp; }

    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

    public CharSequence getOrderId() { return orderId; }

    public void setOrderId(CharSequence orderId) { this.orderId = orderId; }

    public CharSequence getExternalOrderId() { return externalOrderId; }

    public void setExternalOrderId(CharSequence externalOrderId) { this.externalOrderId = externalOrderId; }

    public boolean hasExternalOrderId() { return externalOrderId != null; }

    public CharSequence getSymbol() { return symbol; }

    public void setSymbol(CharSequence symbol) { this.symbol = symbol; }

    public boolean hasSymbol() { return symbol != null; }

    public Side getSide() { return side; }

    public void setSide(Side side) { this.side = side; }

    public boolean hasSide() { return side != null; }
}

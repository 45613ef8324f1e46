// Stand-in for the fields that the execution server's order requests and order events share, written from their callers in this project.
package lansaren.ember.message.trade;

import lansaren.anvil.util.annotation.Alphanumeric;

/** Ids and the timestamp default to Long.MIN_VALUE, objects to null. Getters return the very object last set. */
public abstract class MutableOrderMessage {
    long sourceId = Long.MIN_VALUE;
    long destinationId = Long.MIN_VALUE;
    long exchangeId = Long.MIN_VALUE;
    long timestamp = Long.MIN_VALUE;
    CharSequence orderId;
    CharSequence externalOrderId;
    CharSequence symbol;
    Side side;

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

// Stand-in for the fields that the time-series order requests and order events share, written from their callers in this project.
package lansaren.timebase.api.messages.trade;

import lansaren.anvil.util.annotation.Alphanumeric;

public abstract class OrderMessage {
    long sourceId = Long.MIN_VALUE;
    long destinationId = Long.MIN_VALUE;
    long exchangeId = Long.MIN_VALUE;
    CharSequence orderId;
    CharSequence symbol;
    long timeStampMs = Long.MIN_VALUE;

    @Alphanumeric
    public long getSourceId() {
        return sourceId;
    }

    public void setSourceId(long sourceId) {
        this.sourceId = sourceId;
    }

    @Alphanumeric
    public long getDestinationId() {
        return destinationId;
    }

    public void setDestinationId(long destinationId) {
        this.destinationId = destinationId;
    }

    @Alphanumeric
    public long getExchangeId() {
        return exchangeId;
    }

    public void setExchangeId(long exchangeId) {
        this.exchangeId = exchangeId;
    }

    public CharSequence getOrderId() {
        return orderId;
    }

    public void setOrderId(CharSequence orderId) {
        this.orderId = orderId;
    }

    public CharSequence getSymbol() {
        return symbol;
    }

    public void setSymbol(CharSequence symbol) {
        this.symbol = symbol;
    }

    public long getTimeStampMs() {
        return timeStampMs;
    }

    public void setTimeStampMs(long timeStampMs) {
        this.timeStampMs = timeStampMs;
    }
}

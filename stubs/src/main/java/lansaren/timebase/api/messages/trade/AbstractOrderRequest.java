// Stand-in for the fields the three time-series order requests share, written from its callers in this project.
package lansaren.timebase.api.messages.trade;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.qsrv.hf.pub.InstrumentType;

/** Subclass fields get their defaults in reset() (called by this constructor), so they have no initializers. */
public abstract class AbstractOrderRequest implements OrderRequestInterface {
    private long sourceId;
    private long destinationId;
    private long exchangeId;
    private CharSequence orderId;
    private CharSequence symbol;
    private long timeStampMs;
    private InstrumentType instrumentType;

    protected AbstractOrderRequest() {
        reset();
    }

    public void reset() {
        sourceId = destinationId = exchangeId = timeStampMs = Long.MIN_VALUE;
        orderId = symbol = null;
        instrumentType = null;
    }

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

    public InstrumentType getInstrumentType() {
        return instrumentType;
    }

    public void setInstrumentType(InstrumentType instrumentType) {
        this.instrumentType = instrumentType;
    }

    public void nullifyInstrumentType() {
        instrumentType = null;
    }
}

// Stand-in for the fields the three time-series order requests share, written from its callers in this project.
package lansaren.timebase.api.messages.trade;

import lansaren.qsrv.hf.pub.InstrumentType;

/** Subclass fields get their defaults in reset() (called by this constructor), so they have no initializers. */
public abstract class AbstractOrderRequest extends OrderMessage implements OrderRequestInterface {
    private InstrumentType instrumentType;

    protected AbstractOrderRequest() {
        reset();
    }

    public void reset() {
        sourceId = destinationId = exchangeId = timeStampMs = Long.MIN_VALUE;
        orderId = symbol = null;
        instrumentType = null;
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

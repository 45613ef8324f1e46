// Stand-in for the members the three time-series order requests share, written from its callers in this project.
package lansaren.timebase.api.messages.trade;

import lansaren.qsrv.hf.pub.InstrumentType;

/** Setters keep the references they are given. */
public interface OrderRequestInterface {
    long getSourceId();

    void setSourceId(long sourceId);

    long getDestinationId();

    void setDestinationId(long destinationId);

    long getExchangeId();

    void setExchangeId(long exchangeId);

    CharSequence getOrderId();

    void setOrderId(CharSequence orderId);

    CharSequence getSymbol();

    void setSymbol(CharSequence symbol);

    long getTimeStampMs();

    void setTimeStampMs(long timeStampMs);

    InstrumentType getInstrumentType();

    void setInstrumentType(InstrumentType instrumentType);

    void nullifyInstrumentType();

    /** Back to the defaults: NULL decimals, Long.MIN_VALUE ids and times, null objects. */
    void reset();
}

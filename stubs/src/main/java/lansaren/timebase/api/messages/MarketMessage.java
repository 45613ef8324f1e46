// Stand-in for the time-series MarketMessage base class, written from its callers in this project.
package lansaren.timebase.api.messages;

import lansaren.qsrv.hf.pub.InstrumentMessage;

/** Symbol, instrument type and time stamp live in InstrumentMessage. */
public abstract class MarketMessage extends InstrumentMessage implements MarketMessageInterface {
}

// Stand-in for the time-series MarketMessageInfo (read side of a market message), written from its callers in this project.
package lansaren.timebase.api.messages;

import lansaren.qsrv.hf.pub.InstrumentType;

public interface MarketMessageInfo {
    CharSequence getSymbol();

    InstrumentType getInstrumentType();

    long getTimeStampMs();
}

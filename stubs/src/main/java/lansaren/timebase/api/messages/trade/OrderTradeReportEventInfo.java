// Stand-in for the time-series OrderTradeReportEventInfo (read side), written from its callers in this project.
package lansaren.timebase.api.messages.trade;

import lansaren.qsrv.hf.pub.InstrumentType;

public interface OrderTradeReportEventInfo extends OrderEventInfo {
    boolean hasEventId();

    CharSequence getEventId();

    boolean hasAggressorSide();

    AggressorIndicator getAggressorSide();

    long getTradeQuantity();

    long getTradePrice();

    long getCounterPartySourceId();

    CharSequence getCounterPartyOrderId();

    InstrumentType getInstrumentType();
}

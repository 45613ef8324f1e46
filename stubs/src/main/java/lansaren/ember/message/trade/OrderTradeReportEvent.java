// Stand-in for the execution server's OrderTradeReportEvent, written from its callers in this project.
package lansaren.ember.message.trade;

import lansaren.ember.message.smd.InstrumentType;

public interface OrderTradeReportEvent extends OrderEvent {
    long getTradeQuantity();

    long getTradePrice();

    AggressorIndicator getAggressorSide();

    long getCounterPartySourceId();

    CharSequence getCounterPartyOrderId();

    InstrumentType getInstrumentType();

    long getCommission();
}

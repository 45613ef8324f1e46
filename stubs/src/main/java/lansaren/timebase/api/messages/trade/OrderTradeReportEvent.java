// Stand-in for the time-series OrderTradeReportEvent, written from its callers in this project.
package lansaren.timebase.api.messages.trade;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;
import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.qsrv.hf.pub.InstrumentType;

public class OrderTradeReportEvent extends OrderEvent implements OrderTradeReportEventInfo {
    private CharSequence eventId;
    private AggressorIndicator aggressorSide;
    private long tradeQuantity = Decimal64Utils.NULL;
    private long tradePrice = Decimal64Utils.NULL;
    private long counterPartySourceId = Long.MIN_VALUE;
    private CharSequence counterPartyOrderId;
    private InstrumentType instrumentType;

    public boolean hasEventId() {
        return eventId != null;
    }

    public CharSequence getEventId() {
        return eventId;
    }

    public void setEventId(CharSequence eventId) {
        this.eventId = eventId;
    }

    public boolean hasAggressorSide() {
        return aggressorSide != null;
    }

    public AggressorIndicator getAggressorSide() {
        return aggressorSide;
    }

    public void setAggressorSide(AggressorIndicator aggressorSide) {
        this.aggressorSide = aggressorSide;
    }

    @Decimal
    public long getTradeQuantity() {
        return tradeQuantity;
    }

    public void setTradeQuantity(long tradeQuantity) {
        this.tradeQuantity = tradeQuantity;
    }

    @Decimal
    public long getTradePrice() {
        return tradePrice;
    }

    public void setTradePrice(long tradePrice) {
        this.tradePrice = tradePrice;
    }

    @Alphanumeric
    public long getCounterPartySourceId() {
        return counterPartySourceId;
    }

    public void setCounterPartySourceId(long counterPartySourceId) {
        this.counterPartySourceId = counterPartySourceId;
    }

    public CharSequence getCounterPartyOrderId() {
        return counterPartyOrderId;
    }

    public void setCounterPartyOrderId(CharSequence counterPartyOrderId) {
        this.counterPartyOrderId = counterPartyOrderId;
    }

    public InstrumentType getInstrumentType() {
        return instrumentType;
    }

    public void setInstrumentType(InstrumentType instrumentType) {
        this.instrumentType = instrumentType;
    }

    @Override
    public OrderTradeReportEvent clone() {
        OrderTradeReportEvent copy = (OrderTradeReportEvent) super.clone();
        copy.eventId = text(eventId);
        copy.counterPartyOrderId = text(counterPartyOrderId);
        return copy;
    }
}

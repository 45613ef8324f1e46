// Stand-in for the execution server's MutableOrderTradeReportEvent, written from its callers in this project.
package lansaren.ember.message.trade;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;
import lansaren.anvil.util.annotation.Alphanumeric;

public class MutableOrderTradeReportEvent extends MutableOrderEvent implements OrderTradeReportEvent {
    private long tradeQuantity = Decimal64Utils.NULL;
    private long tradePrice = Decimal64Utils.NULL;
    private long commission = Decimal64Utils.NULL;
    private long counterPartySourceId = Long.MIN_VALUE;
    private CharSequence counterPartyOrderId;
    private AggressorIndicator aggressorSide;
    private MultiLegReportingType multiLegReportingType;

    @Decimal
    public long getTradeQuantity() { return tradeQuantity; }

    public void setTradeQuantity(long tradeQuantity) { this.tradeQuantity = tradeQuantity; }

    public boolean hasTradeQuantity() { return !Decimal64Utils.isNull(tradeQuantity); }

    @Decimal
    public long getTradePrice() { return tradePrice; }

    public void setTradePrice(long tradePrice) { this.tradePrice = tradePrice; }

    @Decimal
    public long getCommission() { return commission; }

    public void setCommission(long commission) { this.commission = commission; }

    @Alphanumeric
    public long getCounterPartySourceId() { return counterPartySourceId; }

    public void setCounterPartySourceId(long counterPartySourceId) { this.counterPartySourceId = counterPartySourceId; }

    public CharSequence getCounterPartyOrderId() { return counterPartyOrderId; }

    public void setCounterPartyOrderId(CharSequence counterPartyOrderId) { this.counterPartyOrderId = counterPartyOrderId; }

    public AggressorIndicator getAggressorSide() { return aggressorSide; }

    public void setAggressorSide(AggressorIndicator aggressorSide) { this.aggressorSide = aggressorSide; }

    public MultiLegReportingType getMultiLegReportingType() { return multiLegReportingType; }

    public void setMultiLegReportingType(MultiLegReportingType multiLegReportingType) { this.multiLegReportingType = multiLegReportingType; }
}

// Stand-in for the time-series TradeEntry, written from its callers in this project.
package lansaren.timebase.api.messages.universal;

import lansaren.timebase.api.messages.AggressorSide;
import lansaren.timebase.api.messages.TradeType;

public class TradeEntry extends BaseEntry {
    private AggressorSide side;
    private CharSequence matchId;
    private CharSequence buyerOrderId;
    private CharSequence sellerOrderId;
    private TradeType tradeType;

    public AggressorSide getSide() {
        return side;
    }

    public void setSide(AggressorSide side) {
        this.side = side;
    }

    public CharSequence getMatchId() {
        return matchId;
    }

    public void setMatchId(CharSequence matchId) {
        this.matchId = matchId;
    }

    public CharSequence getBuyerOrderId() {
        return buyerOrderId;
    }

    public void setBuyerOrderId(CharSequence buyerOrderId) {
        this.buyerOrderId = buyerOrderId;
    }

    public CharSequence getSellerOrderId() {
        return sellerOrderId;
    }

    public void setSellerOrderId(CharSequence sellerOrderId) {
        this.sellerOrderId = sellerOrderId;
    }

    public TradeType getTradeType() {
        return tradeType;
    }

    public void setTradeType(TradeType tradeType) {
        this.tradeType = tradeType;
    }
}

/*
 * Mutable record of one resting order in the matching book, reused in place through reset and
 * init. init loads a new order request and starts the fill totals at zero. modify and modifyPrice
 * apply replace requests, and recordTrade adds up fills. The getters then give the remaining
 * quantity, the status and the average price. The limit price and synthetic timestamp are the
 * fields that SellLimitPriceComparator orders entries by.
 */
package lansaren.ember.quoteflow.niagara;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.anvil.util.AsciiStringBuilder;
import lansaren.anvil.util.CharSequenceUtil;
import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.annotation.Timestamp;
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.message.trade.OrderReplaceRequest;
import lansaren.ember.message.trade.OrderStatus;
import lansaren.ember.message.trade.Side;

final class OrderEntry {

    /**
     * Fixed-capacity builders that are cleared and refilled, so a reused entry needs no new
     * allocation.
     */
    private final AsciiStringBuilder    orderId = new AsciiStringBuilder(32);
    private final AsciiStringBuilder    externalOrderId = new AsciiStringBuilder(32);
    private @Alphanumeric long          sourceId;
    private @Timestamp int              syntheticTimestamp;
    private @Decimal long               limitPrice;
    private @Decimal long               quantity;
    private @Decimal long               cumulativeQuantity;

    private @Decimal long               tradedValue;
    private Side                        side;


    OrderEntry() {
        reset();
    }


    /**
     * Marks the entry as empty: the decimals go to NULL and the source id to Long.MIN_VALUE. The
     * fill math is valid only after init has set the totals to ZERO.
     */
    void                reset() {
        syntheticTimestamp = 0;
        limitPrice = Decimal64Utils.NULL;
        cumulativeQuantity = Decimal64Utils.NULL;
        tradedValue = Decimal64Utils.NULL;
        quantity = Decimal64Utils.NULL;
        sourceId = Long.MIN_VALUE;

        orderId.clear();
        externalOrderId.clear();

        side = null;
    }


    /**
     * The external id is 'D' followed by the exchange order id, so id 42 gives "D42". The
     * timestamp fixes queue priority among orders at the same price.
     */
    void                init(OrderNewRequest request, int exchangeOrderId, int syntheticTimestamp) {
        this.quantity = request.getQuantity();
        this.tradedValue = cumulativeQuantity = Decimal64Utils.ZERO;
        this.syntheticTimestamp = syntheticTimestamp;
        this.limitPrice = request.getLimitPrice();
        this.sourceId = request.getSourceId();
        orderId.clear().append(request.getOrderId());
        externalOrderId.clear().append('D').append(exchangeOrderId);
        side = request.getSide();
    }


    /**
     * Changes only the quantity and order id, keeping the price and timestamp, so the order keeps
     * its place in the queue. The new quantity has to exceed what is already filled.
     */
    void                modify(OrderReplaceRequest request) {
        assert Decimal64Utils.isLess(getCumulativeQuantity(), request.getQuantity()) : "remaining quantity";

        quantity = request.getQuantity();
        orderId.clear().append(request.getOrderId());
    }


    /**
     * Moves the order to a new price and takes the new timestamp, which sends it to the back of
     * the queue at that price. The assertions require the quantity and order id to be unchanged.
     */
    void                modifyPrice(OrderReplaceRequest request, int syntheticTimestamp) {
        assert Decimal64Utils.isNotEqual(getLimitPrice(), request.getLimitPrice()) : "different price";
        assert Decimal64Utils.isLess(getCumulativeQuantity(), request.getQuantity()) : "remaining quantity";
        assert Decimal64Utils.isEqual(getQuantity(), request.getQuantity()) : "updated quantity";
        assert CharSequenceUtil.equals(getOrderId(), request.getOrderId()) : "updated order ID";

        limitPrice = request.getLimitPrice();
        this.syntheticTimestamp = syntheticTimestamp;
    }


    CharSequence        getOrderId() {
        return orderId;
    }


    CharSequence        getExternalOrderId() {
        return externalOrderId;
    }


    @Alphanumeric
    long                getSourceId() {
        return sourceId;
    }


    @Timestamp
    long                getSyntheticTimestamp() {
        return syntheticTimestamp;
    }


    @Decimal
    long                getLimitPrice() {
        return limitPrice;
    }


    @Decimal
    long                getQuantity() {
        return quantity;
    }


    /**
     * Example: quantity 10 with 4 filled gives 6.
     */
    @Decimal
    long                getRemainingQuantity() {
        return Decimal64Utils.subtract(quantity, cumulativeQuantity);
    }


    /**
     * Returns false once the order is fully filled, which is the point at which it should leave
     * the book.
     */
    boolean             hasRemainingQuantity() {
        assert Decimal64Utils.isGreaterOrEqual(quantity, cumulativeQuantity);

        return Decimal64Utils.isGreater(quantity, cumulativeQuantity);
    }


    boolean             hasFilledQuantity() {
        return (Decimal64Utils.isGreater(cumulativeQuantity, Decimal64Utils.ZERO));
    }


    @Decimal
    long                getCumulativeQuantity() {
        return cumulativeQuantity;
    }


    /**
     * Volume-weighted average of the fills, or NaN while nothing has traded, so a division by zero
     * never happens.
     */
    @Decimal
    long                getAveragePrice() {
        return Decimal64Utils.isZero(cumulativeQuantity) ?
                Decimal64Utils.NaN :
                Decimal64Utils.divide(tradedValue, cumulativeQuantity);
    }


    /**
     * Only NEW or PARTIALLY_FILLED is returned. Fully filled orders are not distinguished here.
     */
    OrderStatus         getOrderStatus() {
        return Decimal64Utils.isZero(cumulativeQuantity) ? OrderStatus.NEW : OrderStatus.PARTIALLY_FILLED;
    }


    Side                getSide() {
        return side;
    }


    /**
     * Adds the fill to the notional and to the filled quantity, then reports whether any quantity
     * is left. Example: quantity 10, fill 4 @ 100 then 6 @ 101, gives a traded value of 400 + 606
     * = 1006, a filled quantity of 10 and an average of 100.6. The second call returns false.
     */
    boolean             recordTrade(@Decimal long tradeQuantity, @Decimal long tradePrice) {
        assert Decimal64Utils.isGreater(tradeQuantity, Decimal64Utils.ZERO) : "zero trade size";
        assert !Decimal64Utils.isZero(tradePrice) : "zero trade price";
        assert Decimal64Utils.isGreaterOrEqual(getRemainingQuantity(), tradeQuantity) : "no quantity remain";

        tradedValue = Decimal64Utils.add(tradedValue, Decimal64Utils.multiply(tradeQuantity, tradePrice));
        cumulativeQuantity = Decimal64Utils.add(cumulativeQuantity, tradeQuantity);

        return hasRemainingQuantity();
    }


    void                toString(AsciiStringBuilder sb) {
        sb.appendAlphanumeric(sourceId);
        sb.append(':');
        sb.append(orderId);
        sb.append(' ');
        sb.append(side == Side.BUY ? "BUY" : "SELL");
        sb.append(' ');
        sb.appendDecimal64(getRemainingQuantity());
        sb.append(" @");
        sb.appendDecimal64(limitPrice);
    }

    @Override
    public String       toString() {
        AsciiStringBuilder sb = new AsciiStringBuilder();

        toString(sb);

        return sb.toString();
    }
}

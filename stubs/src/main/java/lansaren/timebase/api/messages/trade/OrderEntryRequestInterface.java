// Stand-in for the time-series OrderEntryRequestInterface (new and replace requests), written from its callers in this project.
package lansaren.timebase.api.messages.trade;

import lansaren.util.collections.generated.ObjectList;

public interface OrderEntryRequestInterface extends OrderRequestInterface {
    OrderType getOrderType();

    void setOrderType(OrderType orderType);

    long getLimitPrice();

    void setLimitPrice(long limitPrice);

    void nullifyLimitPrice();

    long getStopPrice();

    void setStopPrice(long stopPrice);

    void nullifyStopPrice();

    Side getSide();

    void setSide(Side side);

    long getQuantity();

    void setQuantity(long quantity);

    TimeInForce getTimeInForce();

    void setTimeInForce(TimeInForce timeInForce);

    long getExpireTime();

    void setExpireTime(long expireTime);

    void nullifyExpireTime();

    CharSequence getTraderId();

    void setTraderId(CharSequence traderId);

    ObjectList<CustomAttributeInfo> getAttributes();

    void setAttributes(ObjectList<CustomAttributeInfo> attributes);
}

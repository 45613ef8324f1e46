// Stand-in for the execution server's order entry (the price/quantity part of a new or replace request), written from its callers in this project.
package lansaren.ember.service.algorithm.v2.order;

import lansaren.ember.message.trade.OrderEntryRequest;
import lansaren.ember.message.trade.TimeInForce;

/** A copy of the entry fields of one new or replace request. Decimals and times as in the request. */
public class OrderEntryReq {
    private String orderId;
    private long quantity, limitPrice, stopPrice, timestamp, expireTime;
    private TimeInForce timeInForce;

    public OrderEntryReq copyFrom(OrderEntryRequest r) {
        orderId = r.getOrderId() == null ? null : r.getOrderId().toString();
        quantity = r.getQuantity();
        limitPrice = r.getLimitPrice();
        stopPrice = r.getStopPrice();
        timeInForce = r.getTimeInForce();
        timestamp = r.getTimestamp();
        expireTime = r.getExpireTime();
        return this;
    }

    public String getOrderId() { return orderId; }
    public long getQuantity() { return quantity; }
    public long getLimitPrice() { return limitPrice; }
    public long getStopPrice() { return stopPrice; }
    public TimeInForce getTimeInForce() { return timeInForce; }
    public long getTimestamp() { return timestamp; }
    public long getExpireTime() { return expireTime; }
}

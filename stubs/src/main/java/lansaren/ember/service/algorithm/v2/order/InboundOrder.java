// Stand-in for the execution server's inbound order state, written from its callers in this project.
package lansaren.ember.service.algorithm.v2.order;

import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.message.trade.Side;

/**
 * An order received by the algorithm: fields of its new request, the working order (the entry of the last
 * accepted new/replace request), executed quantity, volume-weighted average price and an active flag.
 * Kept up to date by InboundOrderProcessorImpl.
 */
public class InboundOrder {
    private long sourceId = Long.MIN_VALUE, exchangeId = Long.MIN_VALUE;
    private Side side;
    private OrderEntryReq workingOrder;
    private long totalExecutedQuantity = Decimal64Utils.ZERO, avgExecutedPrice = Decimal64Utils.ZERO;
    private boolean active;

    public void copyFrom(OrderNewRequest request) {
        sourceId = request.getSourceId();
        exchangeId = request.getExchangeId();
        side = request.getSide();
    }

    public void clear() {
        sourceId = exchangeId = Long.MIN_VALUE;
        side = null;
        workingOrder = null;
        totalExecutedQuantity = avgExecutedPrice = Decimal64Utils.ZERO;
        active = false;
    }

    /** Adds a fill: the executed quantity grows by quantity, the average price is volume-weighted. */
    public void addExecution(long quantity, long price) {
        long total = Decimal64Utils.add(totalExecutedQuantity, quantity);
        if (!Decimal64Utils.isZero(total))
            avgExecutedPrice = Decimal64Utils.divide(
                Decimal64Utils.add(Decimal64Utils.multiply(avgExecutedPrice, totalExecutedQuantity), Decimal64Utils.multiply(price, quantity)), total);
        totalExecutedQuantity = total;
    }

    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }
    public OrderEntryReq getWorkingOrder() { return workingOrder; }
    public void setWorkingOrder(OrderEntryReq workingOrder) { this.workingOrder = workingOrder; }
    public CharSequence getWorkingOrderId() { return workingOrder == null ? null : workingOrder.getOrderId(); }
    public long getWorkingQuantity() { return workingOrder == null ? Decimal64Utils.NULL : workingOrder.getQuantity(); }
    public long getSourceId() { return sourceId; }
    public long getExchangeId() { return exchangeId; }
    public void setExchangeId(long exchangeId) { this.exchangeId = exchangeId; }
    public Side getSide() { return side; }
    public long getTotalExecutedQuantity() { return totalExecutedQuantity; }
    public long getAvgExecutedPrice() { return avgExecutedPrice; }
}

// Stand-in for the execution server's OrderEvent, written from its callers in this project.
package lansaren.ember.message.trade;

import lansaren.util.collections.generated.ObjectList;

/** Read side of the members shared by all order events. */
public interface OrderEvent {
    CharSequence getEventId();

    long getSourceId();

    long getDestinationId();

    long getTimestamp();

    CharSequence getOrderId();

    CharSequence getExternalOrderId();

    CharSequence getSymbol();

    long getExchangeId();

    Side getSide();

    OrderStatus getOrderStatus();

    long getRemainingQuantity();

    long getCumulativeQuantity();

    long getAveragePrice();

    ObjectList<CustomAttribute> getAttributes();
}

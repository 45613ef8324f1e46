// Stand-in for the time-series OrderEventInfo (read side of an order event), written from its callers in this project.
package lansaren.timebase.api.messages.trade;

import lansaren.util.collections.generated.ObjectList;

public interface OrderEventInfo {
    long getSourceId();

    long getDestinationId();

    long getExchangeId();

    CharSequence getOrderId();

    CharSequence getSymbol();

    long getTimeStampMs();

    OrderStatus getOrderStatus();

    Side getSide();

    long getRemainingQuantity();

    long getCumulativeQuantity();

    long getAveragePrice();

    boolean hasAttributes();

    ObjectList<CustomAttributeInfo> getAttributes();

    /** The simple class name. */
    String getEventType();

    /** A copy that stays valid after this event is reused (text copied, attributes copied). */
    OrderEventInfo clone();
}

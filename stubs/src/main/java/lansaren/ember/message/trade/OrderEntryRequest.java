// Stand-in for the execution server's OrderEntryRequest, written from its callers in this project.
package lansaren.ember.message.trade;

import lansaren.ember.message.smd.InstrumentType;
import lansaren.util.collections.generated.ObjectList;

/** Members shared by new and replace requests. */
public interface OrderEntryRequest extends OrderRequest {
    long getSequence();

    OrderType getOrderType();

    boolean hasOrderType();

    boolean hasSide();

    long getQuantity();

    long getLimitPrice();

    boolean hasLimitPrice();

    long getStopPrice();

    TimeInForce getTimeInForce();

    boolean hasTimeInForce();

    long getExpireTime();

    boolean hasExpireTime();

    CharSequence getTraderId();

    InstrumentType getInstrumentType();

    boolean hasInstrumentType();

    ObjectList<CustomAttribute> getAttributes();

    boolean hasAttributes();
}

/*
 * Orders buy entries so the best comes first: a higher limit price wins, and at equal prices the
 * smaller synthetic timestamp wins, so 10.5 comes before 10.4 and, at 10.5, timestamp 3 comes
 * before 7.
 */
package lansaren.ember.quoteflow.niagara;

import com.epam.deltix.dfp.Decimal64Utils;
import lansaren.util.lang.MathUtil;

import java.util.Comparator;

final class BuyLimitPriceComparator implements Comparator<OrderEntry> {

    static final BuyLimitPriceComparator INSTANCE = new BuyLimitPriceComparator();

    @Override
    public int compare(OrderEntry o1, OrderEntry o2) {
        int result = Decimal64Utils.compareTo(o2.getLimitPrice(), o1.getLimitPrice()); // higher limit price has higher priority
        if (result == 0) {
            result = MathUtil.sign(o1.getSyntheticTimestamp() - o2.getSyntheticTimestamp()); //  sooner arrivals have higher priority
        }
        return result;
    }

}

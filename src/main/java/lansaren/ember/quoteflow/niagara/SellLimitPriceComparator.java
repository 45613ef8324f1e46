/*
 * Orders sell-side book entries so that the best offer comes first: a lower limit price first,
 * then an earlier synthetic timestamp when prices are equal.
 */
package lansaren.ember.quoteflow.niagara;

import com.epam.deltix.dfp.Decimal64Utils;
import lansaren.util.lang.MathUtil;

import java.util.Comparator;

/**
 * Lower price is better.
 */
final class SellLimitPriceComparator implements Comparator<OrderEntry> {

    static final SellLimitPriceComparator INSTANCE = new SellLimitPriceComparator();

    @Override
    public int compare(OrderEntry o1, OrderEntry o2) {
        int result = Decimal64Utils.compareTo(o1.getLimitPrice(), o2.getLimitPrice());

        // Example: two offers at 10.5 with timestamps 3 and 7 give sign(-4) = -1, so the first one
        // ranks ahead.
        if (result == 0) { // queue priority - earlier is better
            result = MathUtil.sign(o1.getSyntheticTimestamp() - o2.getSyntheticTimestamp());
        }

        return result;
    }
}

/*
 * Holds one side of the book as a priority queue ordered by the given comparator, so peek and
 * removeTop act on the best entry.
 */
package lansaren.ember.quoteflow.niagara;

import lansaren.anvil.util.AsciiStringBuilder;

import java.util.Comparator;
import java.util.PriorityQueue;

final class MarketSide {

    private final PriorityQueue<OrderEntry> m_queue;

    MarketSide(int initialCapacity, Comparator<OrderEntry> comparator) {
        m_queue = new PriorityQueue<>(initialCapacity, comparator);
    }

    void add(OrderEntry entry) {
        m_queue.add(entry);
    }

    OrderEntry peek() {
        return m_queue.peek();
    }

    void removeTop() {
        m_queue.remove();
    }

    /**
     * Removal by entry scans the queue and matches with equals; the assert requires the entry to
     * be present.
     */
    void remove(OrderEntry entry) {
        boolean found = m_queue.remove(entry);
        assert found;
    }

    /**
     * Entries print in the queue's internal heap order, not in strict priority order; an empty
     * side prints NONE.
     */
    void toString(AsciiStringBuilder sb) {
        if (m_queue.isEmpty()) {
            sb.append("NONE");
        } else {
            boolean needComma = false;
            for (OrderEntry entry : m_queue) {
                if (needComma) {
                    sb.append(", ");
                } else {
                    needComma = true;
                }

                entry.toString(sb);
            }
        }
    }

    @Override
    public String toString() {
        AsciiStringBuilder sb = new AsciiStringBuilder();
        toString(sb);
        return sb.toString();
    }

    int size() {
        return m_queue.size();
    }
}

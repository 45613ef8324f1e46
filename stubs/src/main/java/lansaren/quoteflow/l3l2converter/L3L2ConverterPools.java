// Stand-in for the quoteflow library's L3L2ConverterPools, written from its callers in this project.
package lansaren.quoteflow.l3l2converter;

import java.util.ArrayDeque;

/** Book nodes (quotes and levels) shared by converters; counts the nodes it has created. */
public class L3L2ConverterPools {
    private final ArrayDeque<Node> free = new ArrayDeque<>();
    private int allocated;

    static final class Node {
        long price, size;
        int orders;
        L3L2Converter.SideBook book;
    }

    Node borrow() {
        Node n = free.poll();
        if (n == null) {
            n = new Node();
            allocated++;
        }
        return n;
    }

    void release(Node n) {
        n.book = null;
        free.push(n);
    }

    public int getTotalNumberOfAllocatedObjects() {
        return allocated;
    }
}

// Stand-in for the fields of book entries (L1, L2, L3): quote side and number of orders, written from its callers in this project.
package lansaren.timebase.api.messages.universal;

import lansaren.timebase.api.messages.QuoteSide;

public abstract class QuoteEntry extends BaseEntry {
    private QuoteSide side;
    private int numberOfOrders;

    public QuoteSide getSide() {
        return side;
    }

    public void setSide(QuoteSide side) {
        this.side = side;
    }

    public int getNumberOfOrders() {
        return numberOfOrders;
    }

    public void setNumberOfOrders(int numberOfOrders) {
        this.numberOfOrders = numberOfOrders;
    }
}

// Stand-in for the execution server's per-instrument price info, written from its callers in this project.
package lansaren.ember.service.price.api;

public interface PriceInfo {
    /** Decimal64: best ask for a buy, best bid for a sell. */
    long getBestAvailableMarketPrice(boolean buy);
}

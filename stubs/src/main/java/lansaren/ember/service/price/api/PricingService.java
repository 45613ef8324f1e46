// Stand-in for the execution server's pricing service, written from its callers in this project.
package lansaren.ember.service.price.api;

public interface PricingService {
    /** May return null for an unknown symbol. */
    PriceInfo getInstrumentPrices(CharSequence symbol);
}

// Stand-in for the execution server's per-exchange fee schedule, written from its callers in this project.
package lansaren.ember.service.fees;

public interface FeeScheduleLookup {
    /** Decimal64 fee rates. */
    long getTakerFee(CharSequence symbol);
    long getMakerFee(CharSequence symbol);
}

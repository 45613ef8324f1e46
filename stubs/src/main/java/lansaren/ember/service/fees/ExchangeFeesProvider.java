// Stand-in for the execution server's exchange fee schedules, written from its callers in this project.
package lansaren.ember.service.fees;

public interface ExchangeFeesProvider {
    /** May return null when the exchange has no schedule. */
    FeeScheduleLookup getFeeSchedule(long exchangeId);
}

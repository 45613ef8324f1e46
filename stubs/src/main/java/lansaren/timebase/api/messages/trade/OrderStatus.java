// Stand-in for the time-series OrderStatus enum, written from its callers in this project.
package lansaren.timebase.api.messages.trade;

public enum OrderStatus {
    PENDING_NEW, NEW, REJECTED, PENDING_CANCEL, CANCELED, PENDING_REPLACE, REPLACED, PARTIALLY_FILLED, COMPLETELY_FILLED,
    EXPIRED, SUSPENDED
}

// Stand-in for the execution server's OrderPendingReplaceEvent, written from its callers in this project.
package lansaren.ember.message.trade;

public interface OrderPendingReplaceEvent extends OrderEvent {
    CharSequence getOriginalOrderId();
}

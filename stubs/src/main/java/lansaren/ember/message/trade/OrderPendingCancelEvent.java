// Stand-in for the execution server's OrderPendingCancelEvent, written from its callers in this project.
package lansaren.ember.message.trade;

public interface OrderPendingCancelEvent extends OrderEvent {
    CharSequence getRequestId();

    CharSequence getReason();
}

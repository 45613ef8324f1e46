// Stand-in for the execution server's OrderCancelEvent, written from its callers in this project.
package lansaren.ember.message.trade;

public interface OrderCancelEvent extends OrderEvent {
    CharSequence getRequestId();

    CharSequence getReason();

    CancelType getCancelType();
}

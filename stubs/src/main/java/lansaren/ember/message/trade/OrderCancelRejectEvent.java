// Stand-in for the execution server's OrderCancelRejectEvent, written from its callers in this project.
package lansaren.ember.message.trade;

public interface OrderCancelRejectEvent extends OrderEvent {
    CharSequence getRequestId();

    CharSequence getReason();

    int getLansarenRejectCode();
}

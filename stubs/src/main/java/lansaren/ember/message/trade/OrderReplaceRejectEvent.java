// Stand-in for the execution server's OrderReplaceRejectEvent, written from its callers in this project.
package lansaren.ember.message.trade;

public interface OrderReplaceRejectEvent extends OrderEvent {
    CharSequence getOriginalOrderId();

    CharSequence getReason();

    int getLansarenRejectCode();
}

// Stand-in for the execution server's MutableOrderPendingCancelEvent, written from its callers in this project.
package lansaren.ember.message.trade;

public class MutableOrderPendingCancelEvent extends MutableOrderEvent implements OrderPendingCancelEvent {
}

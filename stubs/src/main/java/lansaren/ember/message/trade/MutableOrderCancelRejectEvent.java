// Stand-in for the execution server's MutableOrderCancelRejectEvent, written from its callers in this project.
package lansaren.ember.message.trade;

public class MutableOrderCancelRejectEvent extends MutableOrderEvent implements OrderCancelRejectEvent {
}

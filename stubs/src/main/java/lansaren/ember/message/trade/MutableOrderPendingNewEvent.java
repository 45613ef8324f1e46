// Stand-in for the execution server's MutableOrderPendingNewEvent, written from its callers in this project.
package lansaren.ember.message.trade;

public class MutableOrderPendingNewEvent extends MutableOrderEvent implements OrderPendingNewEvent {
}

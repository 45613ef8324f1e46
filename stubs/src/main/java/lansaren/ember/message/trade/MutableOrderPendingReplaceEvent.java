// Stand-in for the execution server's MutableOrderPendingReplaceEvent, written from its callers in this project.
package lansaren.ember.message.trade;

public class MutableOrderPendingReplaceEvent extends MutableOrderEvent implements OrderPendingReplaceEvent {
}

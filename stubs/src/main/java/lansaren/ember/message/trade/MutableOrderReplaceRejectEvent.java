// Stand-in for the execution server's MutableOrderReplaceRejectEvent, written from its callers in this project.
package lansaren.ember.message.trade;

public class MutableOrderReplaceRejectEvent extends MutableOrderEvent implements OrderReplaceRejectEvent {
}

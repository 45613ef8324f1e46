// Stand-in for the execution server's MutableOrderReplaceEvent, written from its callers in this project.
package lansaren.ember.message.trade;

public class MutableOrderReplaceEvent extends MutableOrderEvent implements OrderReplaceEvent {
}

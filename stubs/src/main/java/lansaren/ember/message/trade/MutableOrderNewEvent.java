// Stand-in for the execution server's MutableOrderNewEvent, written from its callers in this project.
package lansaren.ember.message.trade;

public class MutableOrderNewEvent extends MutableOrderEvent implements OrderNewEvent {
}

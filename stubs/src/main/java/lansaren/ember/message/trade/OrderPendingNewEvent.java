// Stand-in for the execution server's OrderPendingNewEvent, written from its callers in this project.
package lansaren.ember.message.trade;

public interface OrderPendingNewEvent extends OrderEvent {}

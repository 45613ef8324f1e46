// Stand-in for the execution server's OrderNewEvent, written from its callers in this project.
package lansaren.ember.message.trade;

public interface OrderNewEvent extends OrderEvent {}

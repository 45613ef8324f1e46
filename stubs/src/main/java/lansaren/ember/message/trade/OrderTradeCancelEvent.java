// Stand-in for the execution server's OrderTradeCancelEvent, written from its callers in this project.
package lansaren.ember.message.trade;

public interface OrderTradeCancelEvent extends OrderEvent {}

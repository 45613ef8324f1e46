// Stand-in for the execution server's OrderTradeCorrectEvent, written from its callers in this project.
package lansaren.ember.message.trade;

public interface OrderTradeCorrectEvent extends OrderEvent {}

// Stand-in for the execution server's TradeApiMessage marker, written from its callers in this project.
package lansaren.ember.message.trade;

/** Common type of order requests (used as a timer cookie). */
public interface TradeApiMessage {
}

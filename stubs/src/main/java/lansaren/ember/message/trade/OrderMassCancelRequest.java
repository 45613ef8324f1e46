// Stand-in for the execution server's OrderMassCancelRequest, written from its callers in this project.
package lansaren.ember.message.trade;

public interface OrderMassCancelRequest extends TradeApiMessage {
    CharSequence getSymbol();
}

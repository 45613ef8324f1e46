// Stand-in for the quoteflow library's OrderGateway, written from its callers in this project.
package lansaren.quoteflow.trading.interfaces;

import lansaren.timebase.api.messages.trade.OrderCancelRequestInterface;
import lansaren.timebase.api.messages.trade.OrderNewRequestInterface;
import lansaren.timebase.api.messages.trade.OrderReplaceRequestInterface;

/** Takes order requests; answers go to the implementation's trade-event listeners. */
public interface OrderGateway {
    void sendRequest(OrderNewRequestInterface request);

    void sendRequest(OrderReplaceRequestInterface request);

    void sendRequest(OrderCancelRequestInterface request);
}

// Stand-in for the time-series OrderNewRequest, written from its callers in this project.
package lansaren.timebase.api.messages.trade;

public class OrderNewRequest extends AbstractOrderEntryRequest implements OrderNewRequestInterface {
}

// Stand-in for the time-series OrderNewRequestInterface, written from its callers in this project.
package lansaren.timebase.api.messages.trade;

public interface OrderNewRequestInterface extends OrderEntryRequestInterface {
}

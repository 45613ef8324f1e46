// Stand-in for the execution server's MutableOrderStatusRequest, written from its callers in this project.
package lansaren.ember.message.trade;

public class MutableOrderStatusRequest extends MutableOrderRequest implements OrderStatusRequest {
}

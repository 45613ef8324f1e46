// Stand-in for the execution server's MutableOrderMassCancelRequest, written from its callers in this project.
package lansaren.ember.message.trade;

public class MutableOrderMassCancelRequest extends MutableOrderRequest implements OrderMassCancelRequest {
}

// Stand-in for the execution server's MutableOrderStatusEvent, written from its callers in this project.
package lansaren.ember.message.trade;

public class MutableOrderStatusEvent extends MutableOrderEvent implements OrderStatusEvent {
    private boolean orderUnknown;

    public boolean isOrderUnknown() { return orderUnknown; }

    public void setOrderUnknown(boolean orderUnknown) { this.orderUnknown = orderUnknown; }
}

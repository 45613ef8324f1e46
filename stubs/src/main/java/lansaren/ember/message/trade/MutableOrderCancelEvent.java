// Stand-in for the execution server's MutableOrderCancelEvent, written from its callers in this project.
package lansaren.ember.message.trade;

public class MutableOrderCancelEvent extends MutableOrderEvent implements OrderCancelEvent {
    private CancelType cancelType;

    public CancelType getCancelType() { return cancelType; }

    public void setCancelType(CancelType cancelType) { this.cancelType = cancelType; }
}

// Stand-in for the execution server's MutableOrderRestateEvent, written from its callers in this project.
package lansaren.ember.message.trade;

public class MutableOrderRestateEvent extends MutableOrderEvent implements OrderRestateEvent {
    private CharSequence correlationOrderId;

    public CharSequence getCorrelationOrderId() { return correlationOrderId; }

    public void setCorrelationOrderId(CharSequence correlationOrderId) { this.correlationOrderId = correlationOrderId; }
}

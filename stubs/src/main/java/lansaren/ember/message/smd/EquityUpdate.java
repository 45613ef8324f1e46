// Stand-in for the execution server's EquityUpdate, written from its callers in this project.
package lansaren.ember.message.smd;

public class EquityUpdate extends InstrumentUpdate {
    public EquityUpdate() {
        super(InstrumentType.EQUITY);
    }
}

// Stand-in for the execution server's BondUpdate, written from its callers in this project.
package lansaren.ember.message.smd;

public class BondUpdate extends InstrumentUpdate {
    public BondUpdate() {
        super(InstrumentType.BOND);
    }
}

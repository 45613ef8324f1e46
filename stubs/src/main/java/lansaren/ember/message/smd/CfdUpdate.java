// Stand-in for the execution server's CfdUpdate, written from its callers in this project.
package lansaren.ember.message.smd;

public class CfdUpdate extends InstrumentUpdate {
    public CfdUpdate() {
        super(InstrumentType.CUSTOM);
    }
}

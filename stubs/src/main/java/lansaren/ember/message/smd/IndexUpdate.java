// Stand-in for the execution server's IndexUpdate, written from its callers in this project.
package lansaren.ember.message.smd;

public class IndexUpdate extends InstrumentUpdate {
    public IndexUpdate() {
        super(InstrumentType.INDEX);
    }
}

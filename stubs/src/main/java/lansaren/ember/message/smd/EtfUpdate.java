// Stand-in for the execution server's EtfUpdate, written from its callers in this project.
package lansaren.ember.message.smd;

public class EtfUpdate extends InstrumentUpdate {
    public EtfUpdate() {
        super(InstrumentType.ETF);
    }
}

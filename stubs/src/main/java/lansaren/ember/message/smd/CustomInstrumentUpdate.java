// Stand-in for the execution server's CustomInstrumentUpdate, written from its callers in this project.
package lansaren.ember.message.smd;

public class CustomInstrumentUpdate extends InstrumentUpdate {
    public CustomInstrumentUpdate() {
        super(InstrumentType.CUSTOM);
    }
}

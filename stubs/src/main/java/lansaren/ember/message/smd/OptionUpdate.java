// Stand-in for the execution server's OptionUpdate, written from its callers in this project.
package lansaren.ember.message.smd;

public class OptionUpdate extends InstrumentUpdate {
    public OptionUpdate() {
        super(InstrumentType.OPTION);
    }
}

// Stand-in for the execution server's FutureUpdate, written from its callers in this project.
package lansaren.ember.message.smd;

public class FutureUpdate extends InstrumentUpdate {
    public FutureUpdate() {
        super(InstrumentType.FUTURE);
    }
}

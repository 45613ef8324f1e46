// Stand-in for the execution server's CurrencyUpdate, written from its callers in this project.
package lansaren.ember.message.smd;

public class CurrencyUpdate extends InstrumentUpdate {
    public CurrencyUpdate() {
        super(InstrumentType.FX);
    }
}

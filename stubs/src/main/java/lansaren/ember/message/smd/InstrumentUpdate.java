// Stand-in for the execution server's InstrumentUpdate, written from its callers in this project.
package lansaren.ember.message.smd;

import lansaren.util.collections.generated.ObjectList;

/** Common part of the 10 instrument updates; each subclass sets its own instrument type. */
public abstract class InstrumentUpdate {
    private CharSequence symbol;
    private CharSequence exchange;
    private InstrumentType instrumentType;
    private ObjectList<InstrumentAttribute> attributes;

    protected InstrumentUpdate(InstrumentType instrumentType) {
        this.instrumentType = instrumentType;
    }

    public CharSequence getSymbol() { return symbol; }

    public void setSymbol(CharSequence symbol) { this.symbol = symbol; }

    public CharSequence getExchange() { return exchange; }

    public void setExchange(CharSequence exchange) { this.exchange = exchange; }

    public InstrumentType getInstrumentType() { return instrumentType; }

    public void setInstrumentType(InstrumentType instrumentType) { this.instrumentType = instrumentType; }

    public ObjectList<InstrumentAttribute> getAttributes() { return attributes; }

    public void setAttributes(ObjectList<InstrumentAttribute> attributes) { this.attributes = attributes; }
}

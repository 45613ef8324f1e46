// Stand-in for the time-series InstrumentMessage base class, written from its callers in this project.
package lansaren.qsrv.hf.pub;

public abstract class InstrumentMessage {
    private CharSequence symbol;
    private InstrumentType instrumentType;
    private long timeStampMs = Long.MIN_VALUE;

    public CharSequence getSymbol() {
        return symbol;
    }

    public void setSymbol(CharSequence symbol) {
        this.symbol = symbol;
    }

    public InstrumentType getInstrumentType() {
        return instrumentType;
    }

    public void setInstrumentType(InstrumentType instrumentType) {
        this.instrumentType = instrumentType;
    }

    public long getTimeStampMs() {
        return timeStampMs;
    }

    public void setTimeStampMs(long timeStampMs) {
        this.timeStampMs = timeStampMs;
    }
}

// Stand-in for the execution server's InstrumentType enum, written from its callers in this project.
package lansaren.ember.message.smd;

public enum InstrumentType {
    EQUITY, FUTURE, OPTION, FX, BOND, ETF, CUSTOM, INDEX, SYNTHETIC
}

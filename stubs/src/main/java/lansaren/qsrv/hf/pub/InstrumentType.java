// Stand-in for the time-series InstrumentType enum, written from its callers in this project.
package lansaren.qsrv.hf.pub;

public enum InstrumentType { EQUITY, FUTURE, OPTION, FX, BOND, ETF, CUSTOM, INDEX, EXCHANGE_TRADED_SYNTHETIC }

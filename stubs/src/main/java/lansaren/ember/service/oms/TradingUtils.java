// Stand-in for the execution server's OMS trading utilities, written from its callers in this project.
package lansaren.ember.service.oms;

import lansaren.qsrv.hf.pub.InstrumentType;

/** Converts between the server's (smd) and the time-series (qsrv) instrument types, by constant name. */
public final class TradingUtils {
    private static final String SMD_SYNTHETIC = "SYNTHETIC", QSRV_SYNTHETIC = "EXCHANGE_TRADED_SYNTHETIC";

    private TradingUtils() {
    }

    public static InstrumentType convert(lansaren.ember.message.smd.InstrumentType type) {
        String name = type.name();
        return InstrumentType.valueOf(name.equals(SMD_SYNTHETIC) ? QSRV_SYNTHETIC : name);
    }

    /** With allowNull, null converts to null; otherwise null is an error. */
    public static lansaren.ember.message.smd.InstrumentType convert(InstrumentType type, boolean allowNull) {
        if (type == null) {
            if (allowNull)
                return null;
            throw new IllegalArgumentException("Instrument type is null");
        }
        String name = type.name();
        return lansaren.ember.message.smd.InstrumentType.valueOf(name.equals(QSRV_SYNTHETIC) ? SMD_SYNTHETIC : name);
    }
}

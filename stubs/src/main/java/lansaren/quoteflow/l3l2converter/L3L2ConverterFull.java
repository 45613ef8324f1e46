// Stand-in for the quoteflow library's L3L2ConverterFull, written from its callers in this project.
package lansaren.quoteflow.l3l2converter;

import lansaren.qsrv.hf.pub.InstrumentType;
import lansaren.quoteflow.l3l2converter.interfaces.L3ReduceType;
import lansaren.timebase.api.messages.universal.PackageHeader;
import lansaren.timebase.api.messages.universal.PackageType;

/** L3 to L2 with one book per exchange (the entries' exchangeId). */
public class L3L2ConverterFull extends L3L2Converter {
    public L3L2ConverterFull(CharSequence symbol, boolean limitDepth, int depth, L3ReduceType reduceType, L3L2ConverterPools pools) {
        super(symbol, Long.MIN_VALUE, limitDepth, depth, pools);
    }

    public PackageHeader getL2Snapshot(long exchangeId, PackageType type, InstrumentType instrumentType) {
        return snapshot(exchangeId, type, instrumentType);
    }
}

// Stand-in for the quoteflow library's L3L2ConverterExchange, written from its callers in this project.
package lansaren.quoteflow.l3l2converter;

import lansaren.qsrv.hf.pub.InstrumentType;
import lansaren.quoteflow.l3l2converter.interfaces.L3ReduceType;
import lansaren.timebase.api.messages.universal.PackageHeader;
import lansaren.timebase.api.messages.universal.PackageType;

/** L3 to L2 for one exchange: the sourceId is the exchange of every entry it reads and writes. */
public class L3L2ConverterExchange extends L3L2Converter {
    public L3L2ConverterExchange(String symbol, long sourceId, boolean limitDepth, int depth, L3ReduceType reduceType,
                                 L3L2ConverterPools pools) {
        super(symbol, sourceId, limitDepth, depth, pools);
    }

    public PackageHeader getL2Snapshot(PackageType type, InstrumentType instrumentType) {
        return snapshot(fixedExchange, type, instrumentType);
    }
}

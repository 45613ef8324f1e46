/*
 * Collects engine configuration through setters, with defaults for anything left unset. create
 * turns the current values into a QuoteFlowMatchingEngine together with a QuoteFlowMatcherSettings
 * and an L3ConverterSettings. Each create call copies the field values at that moment, so a later
 * setter call affects only engines created afterwards. The four window-size fields are used here
 * only to build L3ConverterSettings.
 */
package lansaren.ember.quoteflow.matcher;

import lansaren.anvil.util.annotation.Optional;
import lansaren.ember.quoteflow.common.L3ConverterSettings;
import lansaren.ember.service.algorithm.AbstractAlgorithmFactory;
import lansaren.ember.service.algorithm.Algorithm;
import lansaren.ember.service.algorithm.AlgorithmContext;
import lansaren.ember.service.algorithm.DMA;

import java.time.Duration;

@DMA
public class MatchingEngineFactory extends AbstractAlgorithmFactory {
    private String                  symbols;
    private int                     approxNumberOfOrdersPerSymbol = 256;
    /**
     * Duration is immutable and the setter replaces the reference, so engines already created keep
     * the interval they were given.
     */
    private Duration                bookSnapshotInterval = Duration.ofSeconds(15);

    /**
     * No initializer, so it is 0 unless setMaxSnapshotDepth is called.
     */
    private int                     maxSnapshotDepth;

    @Optional
    private String                  feedTopicKey;

    @Optional
    private String                  feedStreamKey;

    @Optional
    private String                  feedMultiDestinationCastAddress;

    @Optional
    private boolean                 preventSelfTrading = true;

    /**
     * 1024 * 64 is 65536.
     */
    @Optional
    private int                     feedStreamMaxBufferSize = 1024 * 64;

    @Optional
    private String                  eligibleOrderParameters;

    @Optional
    private int                     symbolsLimit = 25;

    /**
     * create passes this value on, and it starts as true.
     */
    @Optional
    private boolean                 local = true;

    private long                    sizeOfWindowAfterInTime = 100;
    private int                     sizeOfWindowAfterInMessages = 100;
    private long                    sizeOfWindowBeforeInTime = 100;
    private int                     sizeOfWindowBeforeInMessages = 100;

    public long getSizeOfWindowAfterInTime() {
        return sizeOfWindowAfterInTime;
    }

    public void setSizeOfWindowAfterInTime(long sizeOfWindowAfterInTime) {
        this.sizeOfWindowAfterInTime = sizeOfWindowAfterInTime;
    }

    public int getSizeOfWindowAfterInMessages() {
        return sizeOfWindowAfterInMessages;
    }

    public void setSizeOfWindowAfterInMessages(int sizeOfWindowAfterInMessages) {
        this.sizeOfWindowAfterInMessages = sizeOfWindowAfterInMessages;
    }

    public long getSizeOfWindowBeforeInTime() {
        return sizeOfWindowBeforeInTime;
    }

    public void setSizeOfWindowBeforeInTime(long sizeOfWindowBeforeInTime) {
        this.sizeOfWindowBeforeInTime = sizeOfWindowBeforeInTime;
    }

    public int getSizeOfWindowBeforeInMessages() {
        return sizeOfWindowBeforeInMessages;
    }

    public int getFeedStreamMaxBufferSize () {
        return feedStreamMaxBufferSize;
    }

    public int getSymbolsLimit () {
        return symbolsLimit;
    }

    public void setSizeOfWindowBeforeInMessages(int sizeOfWindowBeforeInMessages) {
        this.sizeOfWindowBeforeInMessages = sizeOfWindowBeforeInMessages;
    }

    public void setSymbols(String symbols) {
        this.symbols = symbols;
    }

    public void setApproxNumberOfOrdersPerSymbol(int approxNumberOfOrdersPerSymbol) {
        this.approxNumberOfOrdersPerSymbol = approxNumberOfOrdersPerSymbol;
    }

    public void setBookSnapshotInterval(Duration bookSnapshotInterval) {
        this.bookSnapshotInterval = bookSnapshotInterval;
    }

    public void setMaxSnapshotDepth(int maxSnapshotDepth) {
        this.maxSnapshotDepth = maxSnapshotDepth;
    }

    public void setFeedTopicKey(String feedTopicKey) {
        this.feedTopicKey = feedTopicKey;
    }

    public void setFeedStreamKey(String feedStreamKey) {
        this.feedStreamKey = feedStreamKey;
    }

    public void setFeedStreamMaxBufferSize (int feedStreamMaxBufferSize) {
        this.feedStreamMaxBufferSize = feedStreamMaxBufferSize;
    }

    public void setFeedMultiDestinationCastAddress (String feedMultiDestinationCastAddress) {
        this.feedMultiDestinationCastAddress = feedMultiDestinationCastAddress;
    }

    public void setPreventSelfTrading (boolean preventSelfTrading) {
        this.preventSelfTrading = preventSelfTrading;
    }

    public void setEligibleOrderParameters (String eligibleOrderParameters) {
        this.eligibleOrderParameters = eligibleOrderParameters;
    }

    public void setSymbolsLimit (int symbolsLimit) {
        this.symbolsLimit = symbolsLimit;
    }

    public Algorithm create(AlgorithmContext ctx) {
        // The arguments are positional, and neighbours often share a type, such as three Strings
        // in a row and several ints. Swapping two of them still compiles, so the order must follow
        // each constructor's parameter list exactly. For L3ConverterSettings that means the
        // after-window values before the before-window values, with time ahead of messages in each
        // pair.
        return new QuoteFlowMatchingEngine(
                ctx,
                symbols,
                new QuoteFlowMatcherSettings(
                        approxNumberOfOrdersPerSymbol,
                        bookSnapshotInterval,
                        maxSnapshotDepth,
                        feedTopicKey,
                        feedStreamKey,
                        feedMultiDestinationCastAddress,
                        preventSelfTrading,
                        eligibleOrderParameters,
                        feedStreamMaxBufferSize,
                        symbolsLimit,
                        local
                ),
                new L3ConverterSettings(
                        sizeOfWindowAfterInTime,
                        sizeOfWindowAfterInMessages,
                        sizeOfWindowBeforeInTime,
                        sizeOfWindowBeforeInMessages

                )
        );
    }
}

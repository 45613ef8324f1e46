/*
 * Holds the matcher configuration built by MatchingEngineFactory.create. Every field is final and
 * set once in the constructor, so an instance never changes after construction. The getters read
 * the values back, and isOutputFeedEnabled works out whether any output feed key was given.
 */
package lansaren.ember.quoteflow.matcher;

import java.time.Duration;

/**
 * Simple container class for different settings related to MatchingEngine/matcher.
 */
public class QuoteFlowMatcherSettings {

    private final int approxNumberOfOrdersPerSymbol;
    private final boolean preventSelfTrading;
    private final Duration bookSnapshotInterval;
    private final int maxSnapshotDepth;
    private final String feedTopicKey;
    private final String feedStreamKey;
    private final String feedMultiDestinationCastAddress;
    private final String eligibleOrderParameters;
    private final int feedStreamMaxBufferSize;
    private final int symbolsLimit;
    private final boolean local;

    /**
     * preventSelfTrading is the seventh parameter but is assigned second, so callers must follow
     * the parameter order, not the field order. Three adjacent Strings mean a misordered call
     * still compiles.
     */
    public QuoteFlowMatcherSettings(int approxNumberOfOrdersPerSymbol, Duration bookSnapshotInterval, int maxSnapshotDepth,
                            String feedTopicKey, String feedStreamKey, String feedMultiDestinationCastAddress, boolean preventSelfTrading,
                            String eligibleOrderParameters, int feedStreamMaxBufferSize, int symbolsLimit,
                                    boolean local) {
        this.approxNumberOfOrdersPerSymbol = approxNumberOfOrdersPerSymbol;
        this.preventSelfTrading = preventSelfTrading;
        // Duration is immutable, so keeping the reference leaves these settings fixed even if the
        // factory later sets another interval.
        this.bookSnapshotInterval = bookSnapshotInterval;
        this.maxSnapshotDepth = maxSnapshotDepth;
        this.feedTopicKey = feedTopicKey;
        this.feedStreamKey = feedStreamKey;
        this.feedMultiDestinationCastAddress = feedMultiDestinationCastAddress;
        this.eligibleOrderParameters = eligibleOrderParameters;
        this.feedStreamMaxBufferSize = feedStreamMaxBufferSize;
        this.symbolsLimit = symbolsLimit;
        this.local = local;
    }

    public boolean isPreventSelfTrading () {
        return preventSelfTrading;
    }

    public int getApproxNumberOfOrdersPerSymbol() {
        return approxNumberOfOrdersPerSymbol;
    }

    public Duration getBookSnapshotInterval() {
        return bookSnapshotInterval;
    }

    public int getMaxSnapshotDepth() {
        return maxSnapshotDepth;
    }

    public boolean isOutputFeedEnabled() {
        // True when either key is non-null. A null topic with a stream key set still enables the
        // feed, while a multi-destination cast address with both keys null leaves it off.
        return feedTopicKey != null || feedStreamKey != null;
    }

    public String getFeedTopicKey() {
        return feedTopicKey;
    }

    public String getFeedStreamKey() {
        return feedStreamKey;
    }

    /**
     * Returned as given, and nothing here ties it to the feed keys being set.
     */
    public String getFeedMultiDestinationCastAddress() {
        return feedMultiDestinationCastAddress;
    }

    public String getEligibleOrderParameters() {
        return eligibleOrderParameters;
    }

    public int getFeedStreamMaxBufferSize () {
        return feedStreamMaxBufferSize;
    }

    public int getSymbolsLimit() {
        return symbolsLimit;
    }

    public boolean isLocal() {
        return local;
    }
}

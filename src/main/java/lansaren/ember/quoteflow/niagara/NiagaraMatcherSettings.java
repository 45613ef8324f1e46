/*
 * Immutable options for the order-book matcher and its feed, set once in the constructor and read
 * through getters. The matcher above uses the ack, self-trade and expected-order-count options;
 * the snapshot, feed, market-close and validation options are only stored and returned here.
 */
package lansaren.ember.quoteflow.niagara;

import java.time.Duration;

public final class NiagaraMatcherSettings {
    private final boolean ackOrders;
    private final boolean preventSelfTrading;
    /**
     * Sizing hint: the matcher allocates 1.5 times this value for its order map and half of that
     * for each book side.
     */
    private final int approxNumberOfOrdersPerSymbol;
    private final Duration bookSnapshotInterval;
    private final int maxSnapshotDepth;
    private final String feedTopicKey;
    private final String feedStreamKey;
    private final String feedMultiDestinationCastAddress;
    private final Duration marketCloseInterval;
    private final boolean validateFeed;

    /**
     * Values are stored as given with no checks, so null durations or keys and a zero or negative
     * order count are accepted.
     */
    public NiagaraMatcherSettings(
        boolean ackOrders,
        boolean preventSelfTrading,
        int approxNumberOfOrdersPerSymbol,
        Duration bookSnapshotInterval,
        int maxSnapshotDepth,
        String feedTopicKey,
        String feedStreamKey,
        String feedMultiDestinationCastAddress,
        Duration marketCloseInterval,
        boolean validateFeed)
    {
        this.ackOrders = ackOrders;
        this.preventSelfTrading = preventSelfTrading;
        this.approxNumberOfOrdersPerSymbol = approxNumberOfOrdersPerSymbol;
        this.bookSnapshotInterval = bookSnapshotInterval;
        this.maxSnapshotDepth = maxSnapshotDepth;
        this.feedTopicKey = feedTopicKey;
        this.feedStreamKey = feedStreamKey;
        this.feedMultiDestinationCastAddress = feedMultiDestinationCastAddress;
        this.marketCloseInterval = marketCloseInterval;
        this.validateFeed = validateFeed;
    }

    public boolean isAckOrders() {
        return ackOrders;
    }

    public boolean isPreventSelfTrading() {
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

    /**
     * The feed counts as enabled when either the topic key or the stream key is set; a multicast
     * address on its own does not enable it.
     */
    public boolean isOutputFeedEnabled() {
        return feedTopicKey != null || feedStreamKey != null;
    }

    public String getFeedTopicKey() {
        return feedTopicKey;
    }

    public String getFeedStreamKey() {
        return feedStreamKey;
    }

    public String getFeedMultiDestinationCastAddress() {
        return feedMultiDestinationCastAddress;
    }

    public Duration getMarketCloseInterval() {
        return marketCloseInterval;
    }

    public boolean isValidateFeed() {
        return validateFeed;
    }
}

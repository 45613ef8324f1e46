/*
 * Mutable settings for the quote flow simulator: book snapshot timing and depth, plus the output
 * feed destination and buffer size. The no-argument constructor keeps the field defaults: a
 * snapshot every 60 seconds, a depth of 300 and a 64 * 1024 = 65536 buffer. The full constructor
 * replaces every field, nulls included. The output feed counts as enabled when either a topic key
 * or a stream key is set.
 */
package lansaren.ember.quoteflow.sim;

import lansaren.anvil.util.annotation.Optional;

import java.time.Duration;

public class QuoteFlowSimulatorSettings {

    @Optional
    private Duration            bookSnapshotInterval = Duration.ofSeconds(60);
    @Optional
    private int                 maxSnapshotDepth = 300;

    @Optional
    private String              feedTopicKey;
    @Optional
    private String              feedStreamKey;
    @Optional
    private String              feedMultiDestinationCastAddress;
    @Optional
    private int                 feedStreamMaxBufferSize = 64 * 1024;


    /**
     * All six values are copied as given, so passing null or 0 here overrides the defaults.
     */
    public QuoteFlowSimulatorSettings(Duration bookSnapshotInterval, int maxSnapshotDepth, String feedTopicKey, String feedStreamKey, String feedMultiDestinationCastAddress, int feedStreamMaxBufferSize) {
        this.bookSnapshotInterval = bookSnapshotInterval;
        this.maxSnapshotDepth = maxSnapshotDepth;
        this.feedTopicKey = feedTopicKey;
        this.feedStreamKey = feedStreamKey;
        this.feedMultiDestinationCastAddress = feedMultiDestinationCastAddress;
        this.feedStreamMaxBufferSize = feedStreamMaxBufferSize;
    }

    public QuoteFlowSimulatorSettings() {
    }

    public Duration     getBookSnapshotInterval() {
        return bookSnapshotInterval;
    }


    public int          getMaxSnapshotDepth() {
        return maxSnapshotDepth;
    }


    /**
     * Only the topic and stream keys are checked. A multi-destination address on its own does not
     * turn the feed on.
     */
    public boolean      isOutputFeedEnabled() {
        return feedTopicKey != null || feedStreamKey != null;
    }


    public String       getFeedTopicKey() {
        return feedTopicKey;
    }


    public String       getFeedStreamKey() {
        return feedStreamKey;
    }

    public String   getFeedMultiDestinationCastAddress() {
        return feedMultiDestinationCastAddress;
    }

    public int          getFeedStreamMaxBufferSize() {
        return feedStreamMaxBufferSize;
    }

    public void         setBookSnapshotInterval(Duration bookSnapshotInterval) {
        this.bookSnapshotInterval = bookSnapshotInterval;
    }

    public void         setMaxSnapshotDepth(int maxSnapshotDepth) {
        this.maxSnapshotDepth = maxSnapshotDepth;
    }

    public void         setFeedTopicKey(String feedTopicKey) {
        this.feedTopicKey = feedTopicKey;
    }

    public void         setFeedStreamKey(String feedStreamKey) {
        this.feedStreamKey = feedStreamKey;
    }

    public void         setFeedMultiDestinationCastAddress(String feedMultiDestinationCastAddress) {
        this.feedMultiDestinationCastAddress = feedMultiDestinationCastAddress;
    }

    public void         setFeedStreamMaxBufferSize(int feedStreamMaxBufferSize) {
        this.feedStreamMaxBufferSize = feedStreamMaxBufferSize;
    }
}

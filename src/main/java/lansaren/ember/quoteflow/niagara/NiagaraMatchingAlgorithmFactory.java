/*
 * Holds the configuration for a Niagara matching algorithm and turns it into algorithms. A
 * configuration layer fills the fields through the setters, and each call to create then reads
 * their current values. The engine flags are packed, together with the snapshot and feed options,
 * into a fresh NiagaraMatcherSettings. That settings object and the symbols string are passed,
 * with the context, to a new NiagaraMatchingAlgorithm. Setters called after create do not affect
 * algorithms that have already been built.
 */
package lansaren.ember.quoteflow.niagara;

import lansaren.anvil.util.annotation.Optional;
import lansaren.ember.service.algorithm.AbstractAlgorithmFactory;
import lansaren.ember.service.algorithm.Algorithm;
import lansaren.ember.service.algorithm.AlgorithmContext;
import lansaren.ember.service.algorithm.DMA;

import java.time.Duration;

@DMA
public class NiagaraMatchingAlgorithmFactory extends AbstractAlgorithmFactory {

    /**
     * Passed to the algorithm unparsed; how the symbol list is split is decided there.
     */
    private String                      symbols;
    /**
     * Sizing hint for each symbol's book, defaulting to 256 orders.
     */
    private int                         approxNumberOfOrdersPerSymbol = 256;
    private boolean                     ackOrders;
    private boolean                     preventSelfTrading;

    /**
     * Defaults to 15 seconds, and maxSnapshotDepth defaults to 0 because it is an int field.
     */
    private Duration                    bookSnapshotInterval = Duration.ofSeconds(15);
    private int                         maxSnapshotDepth;

    private boolean                     validateFeed;
    /**
     * The feed fields marked optional stay null unless they are set.
     */
    @Optional
    private String                      feedTopicKey;
    @Optional
    private String                      feedStreamKey;
    @Optional
    private String                      feedMultiDestinationCastAddress;
    /**
     * Defaults to a zero duration.
     */
    private Duration                    marketCloseInterval = Duration.ofSeconds(0);


    public void         setSymbols(String value) {
        this.symbols = value;
    }


    public void         setApproxNumberOfOrdersPerSymbol(int value) {
        this.approxNumberOfOrdersPerSymbol = value;
    }


    public void         setAckOrders(boolean value) {
        this.ackOrders = value;
    }


    public void         setPreventSelfTrading(boolean value) {
        this.preventSelfTrading = value;
    }


    public void         setBookSnapshotInterval(Duration value) {
        this.bookSnapshotInterval = value;
    }


    public void         setMaxSnapshotDepth(int value) {
        this.maxSnapshotDepth = value;
    }


    public void         setFeedTopicKey(String value) {
        this.feedTopicKey = value;
    }


    public void         setFeedStreamKey(String value) {
        this.feedStreamKey = value;
    }


    public void         setMarketCloseInterval(Duration value) {
        this.marketCloseInterval = value;
    }


    public void         setValidateFeed(boolean value) {
        this.validateFeed = value;
    }


    public void         setFeedMultiDestinationCastAddress(String value) {
        this.feedMultiDestinationCastAddress = value;
    }


    /**
     * Builds a new algorithm on every call from the field values held at that moment. The
     * NiagaraMatcherSettings arguments are positional and ordered differently from the fields, so
     * any new option must go into the same slot the constructor expects.
     */
    @Override
    public Algorithm    create(AlgorithmContext context) {
        return new NiagaraMatchingAlgorithm(
            context,
            symbols,
            new NiagaraMatcherSettings(
                ackOrders,
                preventSelfTrading,
                approxNumberOfOrdersPerSymbol,
                bookSnapshotInterval,
                maxSnapshotDepth,
                feedTopicKey,
                feedStreamKey,
                feedMultiDestinationCastAddress,
                marketCloseInterval,
                validateFeed
            )
        );
    }
}

// Stand-in for the quoteflow library's QFMatchingEngine, written from its callers in this project.
package lansaren.quoteflow.matchingengine;

import lansaren.quoteflow.matchingengine.interfaces.MatchingEngine;
import lansaren.quoteflow.matchingengine.interfaces.SelfTradingMode;
import lansaren.quoteflow.trading.BookGateway;
import lansaren.timebase.api.messages.universal.PackageHeaderInfo;
import rtmath.containers.interfaces.Consumer;
import rtmath.containers.interfaces.TimeProvider;

/**
 * One symbol's book of the orders it is sent, matched with each other; its L3 output shows every
 * order (inserts, size changes, deletes) and every trade, all under exchangeId. A trade names the
 * resting order it executes by its quote id and stands for that order's change.
 */
public class QFMatchingEngine extends BookGateway implements MatchingEngine {
    private boolean preventSelfTrading;

    public QFMatchingEngine(CharSequence symbol, long sourceId, TimeProvider timeProvider, long exchangeId) {
        super(symbol, timeProvider);
        this.sourceId = sourceId;
        book(exchangeId);
    }

    public void setSelfTradingMode(SelfTradingMode mode) {
        preventSelfTrading = mode == SelfTradingMode.PREVENT_SELF_TRADING;
    }

    public void addOnMarketDataListener(Consumer<PackageHeaderInfo> listener) {
        addDataListener(listener);
    }

    public void correctOrder(CharSequence orderId, long sourceId, long openQuantity, long executedQuantity, long averagePrice) {
        correct(orderId, sourceId, openQuantity, executedQuantity, averagePrice);
    }

    /** Orders of one source do not trade with each other when self trading is prevented: the incoming remainder is cancelled. */
    @Override
    protected int filter(Order aggressor, Order resting) {
        return preventSelfTrading && aggressor.sourceId() == resting.sourceId() ? STOP : MATCH;
    }

    @Override
    protected boolean publishes(Order o) {
        return true;
    }
}

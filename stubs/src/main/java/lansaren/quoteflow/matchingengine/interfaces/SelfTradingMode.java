// Stand-in for the quoteflow library's SelfTradingMode, written from its callers in this project.
package lansaren.quoteflow.matchingengine.interfaces;

public enum SelfTradingMode {
    PREVENT_SELF_TRADING, NO_PREVENT_SELF_TRADING
}

// Stand-in for the quoteflow library's MatchingEngine, written from its callers in this project.
package lansaren.quoteflow.matchingengine.interfaces;

import lansaren.quoteflow.trading.interfaces.OrderGateway;

public interface MatchingEngine extends OrderGateway {
}

// Stand-in for the quoteflow library's StopOrdersExecutionMode, written from its callers in this project.
package lansaren.quoteflow.trading;

/** EXECUTE_BY_OPPOSITE_SIDE_PRICE: a buy stop triggers on the best ask, a sell stop on the best bid. */
public enum StopOrdersExecutionMode {
    EXECUTE_BY_OPPOSITE_SIDE_PRICE
}

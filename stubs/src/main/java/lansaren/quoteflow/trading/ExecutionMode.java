// Stand-in for the quoteflow library's ExecutionMode, written from its callers in this project.
package lansaren.quoteflow.trading;

/** PESSIMISTIC: a simulated order fills only against liquidity the market data shows. */
public enum ExecutionMode {
    PESSIMISTIC
}

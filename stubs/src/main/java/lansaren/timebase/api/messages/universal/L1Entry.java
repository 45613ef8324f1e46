// Stand-in for the time-series L1Entry (best bid or ask), written from its callers in this project.
package lansaren.timebase.api.messages.universal;

public class L1Entry extends QuoteEntry {
}

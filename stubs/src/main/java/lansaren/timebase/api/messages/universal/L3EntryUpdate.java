// Stand-in for the time-series L3EntryUpdate (a changed or removed quote), written from its callers in this project.
package lansaren.timebase.api.messages.universal;

import lansaren.timebase.api.messages.QuoteUpdateAction;

public class L3EntryUpdate extends QuoteEntry {
    private CharSequence quoteId;
    private QuoteUpdateAction action;

    public CharSequence getQuoteId() {
        return quoteId;
    }

    public void setQuoteId(CharSequence quoteId) {
        this.quoteId = quoteId;
    }

    public QuoteUpdateAction getAction() {
        return action;
    }

    public void setAction(QuoteUpdateAction action) {
        this.action = action;
    }
}

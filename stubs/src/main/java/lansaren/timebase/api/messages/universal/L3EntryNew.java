// Stand-in for the time-series L3EntryNew (a new quote), written from its callers in this project.
package lansaren.timebase.api.messages.universal;

public class L3EntryNew extends QuoteEntry {
    private CharSequence quoteId;
    private InsertType insertType;

    public CharSequence getQuoteId() {
        return quoteId;
    }

    public void setQuoteId(CharSequence quoteId) {
        this.quoteId = quoteId;
    }

    public InsertType getInsertType() {
        return insertType;
    }

    public void setInsertType(InsertType insertType) {
        this.insertType = insertType;
    }
}

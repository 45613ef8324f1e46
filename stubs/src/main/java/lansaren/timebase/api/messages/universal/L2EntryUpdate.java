// Stand-in for the time-series L2EntryUpdate (a changed or removed price level), written from its callers in this project.
package lansaren.timebase.api.messages.universal;

import lansaren.timebase.api.messages.QuoteUpdateAction;

public class L2EntryUpdate extends QuoteEntry {
    private int level;
    private QuoteUpdateAction action;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public QuoteUpdateAction getAction() {
        return action;
    }

    public void setAction(QuoteUpdateAction action) {
        this.action = action;
    }
}

// Stand-in for the time-series L2EntryNew (a new price level), written from its callers in this project.
package lansaren.timebase.api.messages.universal;

public class L2EntryNew extends QuoteEntry {
    private int level;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}

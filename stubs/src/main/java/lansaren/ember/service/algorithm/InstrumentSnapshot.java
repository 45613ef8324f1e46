// Stand-in for the execution server's snapshot of the instrument updates known at start, written from its callers in this project.
package lansaren.ember.service.algorithm;

import java.util.LinkedHashMap;
import java.util.Map;

import lansaren.ember.message.smd.InstrumentUpdate;
import lansaren.ember.service.InstrumentUpdateHandler;

/** The last update per symbol, in the order the symbols first appeared. */
public class InstrumentSnapshot {
    private final Map<String, InstrumentUpdate> updates = new LinkedHashMap<>();

    public void put(InstrumentUpdate update) {
        updates.put(String.valueOf(update.getSymbol()), update);
    }

    public InstrumentUpdate get(CharSequence symbol) {
        return symbol == null ? null : updates.get(symbol.toString());
    }

    public int size() {
        return updates.size();
    }

    public void forEach(InstrumentUpdateHandler handler) {
        for (InstrumentUpdate u : updates.values())
            InstrumentUpdateHandler.dispatch(u, handler);
    }
}

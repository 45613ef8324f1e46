// Stand-in for the quoteflow library's Simulator, written from its callers in this project.
package lansaren.quoteflow.trading;

import lansaren.timebase.api.messages.QuoteSide;
import lansaren.timebase.api.messages.QuoteUpdateAction;
import lansaren.timebase.api.messages.universal.*;
import lansaren.util.collections.generated.IntegerArrayList;
import lansaren.util.collections.generated.ObjectList;
import rtmath.containers.generated.LongLongPair;
import rtmath.containers.interfaces.Consumer;
import rtmath.containers.interfaces.TimeProvider;

import java.util.List;

/**
 * Executes the orders it is sent against the L3 market it is fed, one book per exchange. Its L3
 * output is that market as it applied it (what simulated fills took is gone from it).
 */
public class Simulator extends BookGateway {
    private List<LongLongPair> mappings; // (real exchange, simulator exchange)

    public Simulator(CharSequence symbol, TimeProvider timeProvider) {
        super(symbol, timeProvider);
    }

    public void setStopOrdersExecutionMode(StopOrdersExecutionMode mode) {
        // EXECUTE_BY_OPPOSITE_SIDE_PRICE is the only mode: a buy stop triggers when the best ask reaches it
    }

    public void setExecutionMode(ExecutionMode mode) {
        // PESSIMISTIC is the only mode: fills only against the quotes the data shows
    }

    /** An order for a simulator exchange executes against the data of its real exchange; its events keep the simulator exchange. */
    public void setSimulatorMappings(List<LongLongPair> mappings) {
        this.mappings = mappings;
    }

    public void setCopiedAttributesId(IntegerArrayList ids) {
        this.copiedAttributes = ids;
    }

    public void addOnL3MessagesListener(Consumer<PackageHeaderInfo> listener) {
        addDataListener(listener);
    }

    public List<Book> getSimulationBook() {
        return books;
    }

    public void correctOrder(CharSequence orderId, long sourceId, long exchangeId, long openQuantity, long executedQuantity,
                             long averagePrice) {
        correct(orderId, sourceId, openQuantity, executedQuantity, averagePrice);
    }

    /** L3 quotes and trades (a trade executes the quotes it names), each in the book of its exchange; a snapshot replaces the books of its exchanges. */
    public void updateByData(PackageHeaderInfo data) {
        ObjectList<BaseEntryInfo> entries = data.getEntries();
        for (int i = 0; entries != null && i < entries.size(); i++)
            if (data.getPackageType() == PackageType.VENDOR_SNAPSHOT)
                clearQuotes(book(entries.get(i).getExchangeId()));
        for (int i = 0; entries != null && i < entries.size(); i++) {
            BaseEntryInfo e = entries.get(i);
            Book b = book(e.getExchangeId());
            if (e instanceof L3EntryNew) {
                L3EntryNew n = (L3EntryNew) e;
                applyQuote(b, n.getQuoteId(), n.getSide() == QuoteSide.BID, n.getPrice(), n.getSize());
            } else if (e instanceof L3EntryUpdate) {
                L3EntryUpdate u = (L3EntryUpdate) e;
                if (u.getAction() == QuoteUpdateAction.CANCEL)
                    removeQuote(b, u.getQuoteId());
                else
                    modifyQuote(b, u.getQuoteId(), u.getPrice(), u.getSize());
            } else if (e instanceof TradeEntry) {
                trade(b, (TradeEntry) e);
            }
        }
        settle();
    }

    @Override
    protected Book bookFor(Order o) {
        long exchange = o.exchangeId();
        for (int i = 0; mappings != null && i < mappings.size(); i++)
            if (mappings.get(i).getSecond() == exchange)
                return book(mappings.get(i).getFirst());
        return book(exchange);
    }
}

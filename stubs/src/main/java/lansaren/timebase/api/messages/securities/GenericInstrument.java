// Stand-in for the security master GenericInstrument, written from its callers in this project.
package lansaren.timebase.api.messages.securities;

public class GenericInstrument {
    private String symbol;
    private String exchange;

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getExchange() {
        return exchange;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }
}

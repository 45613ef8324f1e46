// Stand-in for the time-series BaseEntryInfo (an entry of a universal package), written from its callers in this project.
package lansaren.timebase.api.messages.universal;

public interface BaseEntryInfo {
    long getPrice();

    long getSize();

    long getExchangeId();
}

// Stand-in for the time-series MarketMessageInterface (write side of a market message), written from its callers in this project.
package lansaren.timebase.api.messages;

public interface MarketMessageInterface extends MarketMessageInfo {
    void setTimeStampMs(long timeStampMs);
}

// Stand-in for the server utility library's EpochClock, written from its callers in this project (the host implements it).
package lansaren.anvil.util.clock;

public interface EpochClock {
    long time();
}

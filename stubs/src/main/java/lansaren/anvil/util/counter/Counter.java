// Stand-in for the server utility library's Counter, written from its callers in this project (the host implements it).
package lansaren.anvil.util.counter;

public interface Counter {
    void setOrdered(long value);
}

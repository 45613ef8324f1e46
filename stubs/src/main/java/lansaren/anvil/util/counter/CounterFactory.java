// Stand-in for the server utility library's CounterFactory, written from its callers in this project (the host implements it).
package lansaren.anvil.util.counter;

public interface CounterFactory {
    Counter newCounter(String name);
}

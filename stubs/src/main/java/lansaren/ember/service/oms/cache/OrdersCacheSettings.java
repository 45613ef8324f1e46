// Stand-in for the execution server's order cache settings, written from its callers in this project.
package lansaren.ember.service.oms.cache;

public class OrdersCacheSettings {
    /** Initial capacity of the order map. */
    private final int initialCapacity;

    private OrdersCacheSettings(int initialCapacity) {
        this.initialCapacity = initialCapacity;
    }

    public static OrdersCacheSettings makeDefault() {
        return new OrdersCacheSettings(256);
    }

    public int getInitialCapacity() {
        return initialCapacity;
    }
}

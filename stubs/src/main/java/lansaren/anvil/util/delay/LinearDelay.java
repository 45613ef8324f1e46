// Stand-in for the server utility library's LinearDelay, written from its callers in this project.
package lansaren.anvil.util.delay;

/** Delay after the n-th consecutive failure: initial + (n - 1) * step, at most max (milliseconds). */
public class LinearDelay {
    private final long initial, max, step;

    public LinearDelay(long initial, long max, long step) {
        this.initial = initial;
        this.max = max;
        this.step = step;
    }

    public long getDelay(int failures) {
        return Math.min(max, initial + Math.max(failures - 1, 0) * step);
    }
}

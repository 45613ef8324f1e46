// Stand-in for the server utility library's ReconnectDelay, written from its callers in this project.
package lansaren.anvil.util;

import lansaren.anvil.util.clock.EpochClock;
import lansaren.anvil.util.delay.LinearDelay;

/** After each failed try the next try waits a growing delay from the time of the failed try; a success resets it. */
public class ReconnectDelay {
    private final EpochClock clock;
    private final LinearDelay delay;
    private long tryTime = Long.MIN_VALUE;
    private long nextTime = Long.MIN_VALUE;
    private int failures;

    public ReconnectDelay(EpochClock clock, LinearDelay delay) {
        this.clock = clock;
        this.delay = delay;
    }

    public boolean expired() {
        return nextTime == Long.MIN_VALUE || clock.time() >= nextTime;
    }

    public void onTry() {
        tryTime = clock.time();
    }

    public void onSuccess() {
        failures = 0;
        nextTime = Long.MIN_VALUE;
    }

    public void onFail() {
        long base = tryTime == Long.MIN_VALUE ? clock.time() : tryTime;
        nextTime = base + delay.getDelay(++failures);
        tryTime = Long.MIN_VALUE;
    }
}

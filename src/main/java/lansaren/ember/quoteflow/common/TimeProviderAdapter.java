/*
 * Lets code written against TimeProvider read time from EpochClock and set one-shot breakpoints on
 * Timer. addBreakPoint borrows a pooled callback that holds a fresh id and the caller's object,
 * schedules it and records it by id. The breakpoint leaves the map and returns to the pool either
 * when it fires or when deleteBreakPoint cancels it. The map, pool and counter are unsynchronized,
 * so calls and timer callbacks must share one thread.
 */
package lansaren.ember.quoteflow.common;

import lansaren.anvil.util.ObjectPool;
import lansaren.anvil.util.annotation.Timestamp;
import lansaren.anvil.util.clock.EpochClock;
import lansaren.anvil.util.timer.Timer;
import lansaren.anvil.util.timer.TimerCallback;
import lansaren.anvil.util.timer.TimerJob;
import lansaren.util.collections.generated.LongToObjectHashMap;

import javax.annotation.concurrent.NotThreadSafe;

import rtmath.containers.generated.LongObjPair;
import rtmath.containers.interfaces.Consumer;
import rtmath.containers.interfaces.TimeProvider;

/**
 * Adapts {@link Timer} and {@link EpochClock} to the {@link TimeProvider} interface.
 */
@NotThreadSafe
public class TimeProviderAdapter implements TimeProvider {

    private final Timer                                             timer;
    private final EpochClock                                        clock;
    /**
     * Holds only pending breakpoints, keyed by the id that addBreakPoint returned.
     */
    private final LongToObjectHashMap<TimeBreakPointAdapter>        breakpoints = new LongToObjectHashMap<>(64);
    private final ObjectPool<TimeBreakPointAdapter>                 breakpointsCache;

    private long keyNext;

    public TimeProviderAdapter(Timer timer, EpochClock clock) {
        this.breakpointsCache = new ObjectPool<>(64, () -> new TimeBreakPointAdapter());

        this.timer = timer;
        this.clock = clock;
    }

    public long getCurrentTime() {
        return clock.time();
    }

    public long addBreakPoint(@Timestamp long timeValue, Object paramA, Consumer<LongObjPair> action, int paramB) {
        // Pre-increment makes the first id 1, and each call gets a new id until the counter wraps.
        long k = ++keyNext;

        TimeBreakPointAdapter tbp = breakpointsCache.borrow();
        tbp.setFirst(k);
        tbp.setSecond(paramA);
        tbp.action = action;
        tbp.job = timer.schedule(timeValue, tbp, null);
        breakpoints.put(k, tbp);

        return k;
    }

    public boolean deleteBreakPoint(long breakpointId) {
        // The null default comes back for an unknown or already fired id, so the method returns
        // false without cancelling or releasing anything.
        TimeBreakPointAdapter breakpoint = breakpoints.remove(breakpointId, null);
        if (breakpoint != null) {
            breakpoint.job.cancel();
            breakpointsCache.release(breakpoint);

            return true;
        }
        return false;
    }

    private final class TimeBreakPointAdapter extends LongObjPair implements TimerCallback<Object> {
        private Consumer<LongObjPair> action;
        private TimerJob job;

        @Override
        public long onTimer(long scheduledTime, Object cookie) {
            long k = getFirst();
            // Removal comes before the action, so a deleteBreakPoint call from inside the action
            // returns false and cannot release this object a second time.
            boolean removed = breakpoints.remove(k);
            action.accept(this);
            // Release comes after the action, so the action sees the id and object intact. It must
            // not keep the pair once it returns, because the pool hands it out again.
            breakpointsCache.release(this);
            assert removed;

            // one-shot: do not reschedule
            return Long.MIN_VALUE;
        }
    }

}

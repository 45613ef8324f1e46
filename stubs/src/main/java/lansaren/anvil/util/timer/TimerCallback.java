// Stand-in for the server utility library's TimerCallback, written from its callers in this project.
package lansaren.anvil.util.timer;

@FunctionalInterface
public interface TimerCallback<T> {
    /** Called with the scheduled time; returns the time to run again, or Long.MIN_VALUE to end the job. */
    long onTimer(long time, T cookie);
}

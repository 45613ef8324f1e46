// Stand-in for the server utility library's Timer, written from its callers in this project.
package lansaren.anvil.util.timer;

public interface Timer {
    <T> TimerJob schedule(long time, TimerCallback<T> callback, T cookie);
}

// Stand-in for the server utility library's TimerJob, written from its callers in this project.
package lansaren.anvil.util.timer;

public interface TimerJob {
    /** Removes the job; returns false if it was no longer scheduled. */
    boolean cancel();
}

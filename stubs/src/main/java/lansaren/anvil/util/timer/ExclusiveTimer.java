// Stand-in for the server utility library's ExclusiveTimer, written from its callers in this project.
package lansaren.anvil.util.timer;

import java.util.TreeSet;

/** Single-threaded timer: execute(now, limit) runs due jobs by time, then by schedule order. */
public class ExclusiveTimer implements Timer {
    private final TreeSet<Job<?>> jobs = new TreeSet<>((a, b) -> a.time != b.time ? Long.compare(a.time, b.time) : Long.compare(a.seq, b.seq));
    private long sequence;

    @Override
    public <T> TimerJob schedule(long time, TimerCallback<T> callback, T cookie) {
        Job<T> job = new Job<>(callback, cookie);
        enqueue(job, time);
        return job;
    }

    /** Runs at most limit jobs due at or before now; returns how many ran. */
    public int execute(long now, int limit) {
        int count = 0;
        while (count < limit && !jobs.isEmpty() && jobs.first().time <= now) {
            Job<?> job = jobs.pollFirst();
            count++;
            long next = job.run();
            if (next != Long.MIN_VALUE && !job.cancelled)
                enqueue(job, next);
        }
        return count;
    }

    private void enqueue(Job<?> job, long time) {
        job.time = time;
        job.seq = sequence++;
        jobs.add(job);
    }

    private final class Job<T> implements TimerJob {
        private final TimerCallback<T> callback;
        private final T cookie;
        private long time, seq;
        private boolean cancelled;

        Job(TimerCallback<T> callback, T cookie) {
            this.callback = callback;
            this.cookie = cookie;
        }

        long run() {
            return callback.onTimer(time, cookie);
        }

        @Override
        public boolean cancel() {
            cancelled = true;
            return jobs.remove(this);
        }
    }
}

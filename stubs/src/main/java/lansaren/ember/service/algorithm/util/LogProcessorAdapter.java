// Stand-in for the execution server's adapter from rtmath LogProcessor to the server log, written from its callers in this project.
package lansaren.ember.service.algorithm.util;

import lansaren.gflog.Log;
import rtmath.containers.interfaces.LogProcessor;

/** LogProcessor has no members; the quoteflow stand-ins that get one of these call log(String). */
public class LogProcessorAdapter implements LogProcessor {
    private final Log log;

    /** Logs to System.out. */
    public LogProcessorAdapter() {
        this(new Log(System.out));
    }

    public LogProcessorAdapter(Log log) {
        this.log = log;
    }

    public void log(String message) {
        log.info("%s").with(message);
    }
}

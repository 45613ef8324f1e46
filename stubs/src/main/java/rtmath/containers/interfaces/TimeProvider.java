// Stand-in for the rtmath containers library's TimeProvider, written from its callers in this project.
package rtmath.containers.interfaces;

import rtmath.containers.generated.LongObjPair;

public interface TimeProvider {
    long getCurrentTime();

    /** Calls action with a pair (breakpoint id, param) at the given time; returns the breakpoint id. */
    long addBreakPoint(long time, Object param, Consumer<LongObjPair> action, int paramB);

    boolean deleteBreakPoint(long id);
}

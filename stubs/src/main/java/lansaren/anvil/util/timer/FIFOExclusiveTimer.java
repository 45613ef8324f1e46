// Stand-in for the server utility library's FIFOExclusiveTimer, written from its callers in this project.
package lansaren.anvil.util.timer;

/** Due jobs run oldest first (by time, then by schedule order): the behaviour of ExclusiveTimer. */
public class FIFOExclusiveTimer extends ExclusiveTimer {
}

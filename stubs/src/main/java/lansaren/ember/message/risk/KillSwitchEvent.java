// Stand-in for the execution server's kill switch event, written from its callers in this project.
package lansaren.ember.message.risk;

/** Carries nothing the algorithms read; the host creates it with the no-arg ctor. */
public class KillSwitchEvent {
}

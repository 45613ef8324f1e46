// Stand-in for the execution server's SessionStatusEvent, written from its callers in this project.
package lansaren.ember.message.trade;

public interface SessionStatusEvent {
    long getSourceId();

    long getTimestamp();

    SessionStatus getStatus();
}

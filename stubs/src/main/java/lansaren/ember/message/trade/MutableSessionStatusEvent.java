// Stand-in for the execution server's MutableSessionStatusEvent, written from its callers in this project.
package lansaren.ember.message.trade;

import lansaren.anvil.util.annotation.Alphanumeric;

public class MutableSessionStatusEvent implements SessionStatusEvent {
    private long sourceId = Long.MIN_VALUE;
    private long timestamp = Long.MIN_VALUE;
    private SessionStatus status;

    @Alphanumeric
    public long getSourceId() { return sourceId; }

    public void setSourceId(long sourceId) { this.sourceId = sourceId; }

    public long getTimestamp() { return timestamp; }

    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

    public SessionStatus getStatus() { return status; }

    public void setStatus(SessionStatus status) { this.status = status; }
}

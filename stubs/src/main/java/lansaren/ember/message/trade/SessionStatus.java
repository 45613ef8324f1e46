// Stand-in for the execution server's SessionStatus enum, written from its callers in this project.
package lansaren.ember.message.trade;

public enum SessionStatus {
    CONNECTED
}

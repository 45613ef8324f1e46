// Stand-in for the execution server's CancelType enum, written from its callers in this project.
package lansaren.ember.message.trade;

public enum CancelType {
    GENERAL, EXPIRED
}

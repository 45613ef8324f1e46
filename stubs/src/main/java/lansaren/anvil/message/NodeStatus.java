// Stand-in for the execution server's NodeStatus enum, written from its callers in this project.
package lansaren.anvil.message;

public enum NodeStatus {
    BOOTSTRAP, LEADER
}

// Stand-in for the execution server's NodeStatusEvent, written from its callers in this project.
package lansaren.anvil.message;

public class NodeStatusEvent {
    private NodeStatus nodeStatus;

    public NodeStatus getNodeStatus() { return nodeStatus; }

    public void setNodeStatus(NodeStatus nodeStatus) { this.nodeStatus = nodeStatus; }
}

// Stand-in for the rtmath containers library's LongObjPair, written from its callers in this project.
package rtmath.containers.generated;

public class LongObjPair {
    private long first;
    private Object second;

    public long getFirst() { return first; }
    public void setFirst(long first) { this.first = first; }
    public Object getSecond() { return second; }
    public void setSecond(Object second) { this.second = second; }
}

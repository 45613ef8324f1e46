// Stand-in for the rtmath containers library's LongLongPair, written from its callers in this project.
package rtmath.containers.generated;

public class LongLongPair {
    private long first, second;

    public LongLongPair(long first, long second) {
        this.first = first;
        this.second = second;
    }

    public long getFirst() { return first; }
    public void setFirst(long first) { this.first = first; }
    public long getSecond() { return second; }
    public void setSecond(long second) { this.second = second; }
}

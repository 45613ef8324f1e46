// Stand-in for the rtmath containers library's ObjObjPair, written from its callers in this project.
package rtmath.containers;

public class ObjObjPair<A, B> {
    private final A first;
    private final B second;

    public ObjObjPair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public A getFirst() { return first; }
    public B getSecond() { return second; }
}

// Stand-in for the rtmath containers library's BinaryArray (used as text), written from its callers in this project.
package rtmath.containers;

public class BinaryArray extends AbstractCharBuilder<BinaryArray> {
    public BinaryArray() {
        super(16);
    }
}

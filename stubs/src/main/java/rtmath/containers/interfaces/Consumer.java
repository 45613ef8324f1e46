// Stand-in for the rtmath containers library's Consumer, written from its callers in this project.
package rtmath.containers.interfaces;

@FunctionalInterface
public interface Consumer<T> {
    void accept(T value);
}

// Stand-in for the rtmath containers library's LogProcessor, written from its callers in this project.
package rtmath.containers.interfaces;

public interface LogProcessor {
}

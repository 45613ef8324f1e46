// Stand-in for the lansaren util library's UncheckedIOException, written from its callers in this project.
package lansaren.util.io;

public class UncheckedIOException extends RuntimeException {
    public UncheckedIOException(String message) {
        super(message);
    }
}

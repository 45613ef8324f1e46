// Stand-in for the lansaren util library's PublicationClosedException, written from its callers in this project.
package lansaren.util.io.aeron;

public class PublicationClosedException extends RuntimeException {
    public PublicationClosedException(String message) {
        super(message);
    }
}

// Stand-in for the execution server's order validation exception, written from its callers in this project.
package lansaren.ember.service.valid;

public class InvalidOrderException extends RuntimeException {
    public InvalidOrderException(String message) {
        super(message);
    }
}

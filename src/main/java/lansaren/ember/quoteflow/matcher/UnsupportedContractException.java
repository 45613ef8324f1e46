/*
 * A single preallocated unsupported-contract exception that is reused on each throw instead of
 * constructing a new one.
 */
package lansaren.ember.quoteflow.matcher;

final class UnsupportedContractException extends IllegalArgumentException {
    static final UnsupportedContractException INSTANCE = new UnsupportedContractException();

    private UnsupportedContractException() {
        super("Unsupported contract");
    }


    @Override
    public synchronized Throwable fillInStackTrace() {
        return super.fillInStackTrace();
    }
}

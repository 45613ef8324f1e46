// Stand-in for the server utility library's CloseHelper, written from its callers in this project.
package lansaren.anvil.util;

public final class CloseHelper {
    private CloseHelper() {
    }

    /** Closes a resource if not null; a checked exception is rethrown unchecked. */
    public static void close(AutoCloseable resource) {
        if (resource == null)
            return;
        try {
            resource.close();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

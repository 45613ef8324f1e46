// Stand-in for the lansaren util library's Util, written from its callers in this project.
package lansaren.util.lang;

import lansaren.anvil.util.CloseHelper;

public final class Util {
    private Util() {
    }

    public static void close(AutoCloseable resource) {
        CloseHelper.close(resource);
    }
}

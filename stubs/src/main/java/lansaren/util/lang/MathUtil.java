// Stand-in for the lansaren util library's MathUtil, written from its callers in this project.
package lansaren.util.lang;

public final class MathUtil {
    private MathUtil() {
    }

    public static int sign(long value) {
        return Long.signum(value);
    }
}

// Stand-in for the server utility library's CharSequenceUtil, written from its callers in this project.
package lansaren.anvil.util;

public final class CharSequenceUtil {
    private CharSequenceUtil() {
    }

    public static boolean isEmptyOrNull(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /** Equal text; two nulls are equal. */
    public static boolean equals(CharSequence a, CharSequence b) {
        return a == b || (a != null && b != null && CharSequence.compare(a, b) == 0);
    }
}

// Stand-in for the rtmath containers library's CharSequenceUtils, written from its callers in this project.
package rtmath.containers;

import lansaren.anvil.util.CharSequenceUtil;

public final class CharSequenceUtils {
    private CharSequenceUtils() {
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        return CharSequenceUtil.equals(a, b);
    }
}

// Stand-in for the rtmath containers library's AlphanumericUtils, written from its callers in this project.
package rtmath.containers;

import lansaren.anvil.util.codec.AlphanumericCodec;

public final class AlphanumericUtils {
    private AlphanumericUtils() {
    }

    public static long toAlphanumericUInt64(CharSequence s) {
        return AlphanumericCodec.encode(s);
    }

    public static void assignAlphanumeric(MutableString target, long value) {
        target.assign(AlphanumericCodec.decode(value));
    }

    public static String toString(long value) {
        return AlphanumericCodec.decode(value);
    }
}

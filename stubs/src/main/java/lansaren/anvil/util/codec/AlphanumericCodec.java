// Stand-in for the server utility library's alphanumeric codec, written from its callers in this project.
package lansaren.anvil.util.codec;

/** Up to 10 chars of 0x21..0x5F, 6 bits each (c - 0x20), first char highest; length in the top 4 bits; empty = 0. */
public final class AlphanumericCodec {
    private static final int MAX_LENGTH = 10;

    private AlphanumericCodec() {
    }

    public static long encode(CharSequence s) {
        int n = s.length();
        if (n > MAX_LENGTH)
            throw new IllegalArgumentException("Alphanumeric value is longer than " + MAX_LENGTH + ": " + s);
        long v = (long) n << 60;
        for (int i = 0; i < n; i++) {
            char c = s.charAt(i);
            if (c < 0x21 || c > 0x5F)
                throw new IllegalArgumentException("Invalid alphanumeric character '" + c + "' in: " + s);
            v |= (long) (c - 0x20) << (54 - 6 * i);
        }
        return v;
    }

    public static String decode(long v) {
        if (v == Long.MIN_VALUE)
            return null;
        int n = (int) (v >>> 60);
        if (n > MAX_LENGTH)
            throw new IllegalArgumentException("Invalid alphanumeric value: " + v);
        char[] cs = new char[n];
        for (int i = 0; i < n; i++)
            cs[i] = (char) (((v >>> (54 - 6 * i)) & 0x3F) + 0x20);
        return new String(cs);
    }

    public static boolean isValidAndNotEmpty(CharSequence s) {
        if (s == null || s.length() == 0 || s.length() > MAX_LENGTH)
            return false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 0x21 || c > 0x5F)
                return false;
        }
        return true;
    }
}

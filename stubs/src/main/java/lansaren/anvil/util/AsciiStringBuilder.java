// Stand-in for the server utility library's AsciiStringBuilder, written from its callers in this project.
package lansaren.anvil.util;

import com.epam.deltix.dfp.Decimal64Utils;
import lansaren.anvil.util.codec.AlphanumericCodec;
import rtmath.containers.AbstractCharBuilder;

public class AsciiStringBuilder extends AbstractCharBuilder<AsciiStringBuilder> {
    public AsciiStringBuilder() {
        this(16);
    }

    public AsciiStringBuilder(int capacity) {
        super(capacity);
    }

    public AsciiStringBuilder append(long value) {
        sb.append(value);
        return this;
    }

    public AsciiStringBuilder appendAlphanumeric(long value) {
        sb.append(AlphanumericCodec.decode(value));
        return this;
    }

    public AsciiStringBuilder appendDecimal64(long value) {
        sb.append(Decimal64Utils.toString(value));
        return this;
    }
}

// Stand-in for the security master CryptoCurrency instrument, written from its callers in this project.
package lansaren.securitymaster.messages;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;
import lansaren.timebase.api.messages.securities.GenericInstrument;

public class CryptoCurrency extends GenericInstrument {
    private long makerCommission = Decimal64Utils.NULL;
    private long takerCommission = Decimal64Utils.NULL;

    @Decimal
    public long getMakerCommission() {
        return makerCommission;
    }

    public void setMakerCommission(long makerCommission) {
        this.makerCommission = makerCommission;
    }

    @Decimal
    public long getTakerCommission() {
        return takerCommission;
    }

    public void setTakerCommission(long takerCommission) {
        this.takerCommission = takerCommission;
    }
}

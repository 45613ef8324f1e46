// Stand-in for the execution server's simulator instrument info, written from its callers in this project.
package lansaren.ember.service.data;

import lansaren.ember.message.smd.*;
import lansaren.ember.service.InstrumentUpdateHandler;
import lansaren.ember.service.price.api.PriceInfo;
import lansaren.util.collections.generated.ObjectList;

/** Per-instrument info fed by instrument updates; a synthetic update's legs are kept. */
public class SimInstrumentInfo implements InstrumentUpdateHandler {
    private ObjectList<SyntheticLeg> legs;

    /** Nothing here reads the price info or the type, so the stand-in does not keep them. */
    public SimInstrumentInfo(PriceInfo priceInfo, InstrumentType instrumentType) {
    }

    public boolean hasLegs() {
        return legs != null && legs.size() > 0;
    }

    public ObjectList<SyntheticLeg> getLegs() {
        return legs;
    }

    @Override public void onSyntheticUpdate(SyntheticUpdate update) { legs = update.getLegs(); }
    @Override public void onBondUpdate(BondUpdate update) { }
    @Override public void onCfdUpdate(CfdUpdate update) { }
    @Override public void onCurrencyUpdate(CurrencyUpdate update) { }
    @Override public void onCustomInstrumentUpdate(CustomInstrumentUpdate update) { }
    @Override public void onEquityUpdate(EquityUpdate update) { }
    @Override public void onEtfUpdate(EtfUpdate update) { }
    @Override public void onFutureUpdate(FutureUpdate update) { }
    @Override public void onIndexUpdate(IndexUpdate update) { }
    @Override public void onOptionUpdate(OptionUpdate update) { }
}

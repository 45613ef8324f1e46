// Stand-in for the execution server's instrument (security metadata) update handler, written from its callers in this project.
package lansaren.ember.service;

import lansaren.ember.message.smd.*;

public interface InstrumentUpdateHandler {
    void onBondUpdate(BondUpdate update);
    void onCfdUpdate(CfdUpdate update);
    void onCurrencyUpdate(CurrencyUpdate update);
    void onCustomInstrumentUpdate(CustomInstrumentUpdate update);
    void onEquityUpdate(EquityUpdate update);
    void onEtfUpdate(EtfUpdate update);
    void onFutureUpdate(FutureUpdate update);
    void onIndexUpdate(IndexUpdate update);
    void onOptionUpdate(OptionUpdate update);
    void onSyntheticUpdate(SyntheticUpdate update);

    /** Calls the handler method that matches the update's class. Static, so it adds no member to implementers. */
    static void dispatch(InstrumentUpdate u, InstrumentUpdateHandler h) {
        if (u instanceof BondUpdate x) h.onBondUpdate(x);
        else if (u instanceof CfdUpdate x) h.onCfdUpdate(x);
        else if (u instanceof CurrencyUpdate x) h.onCurrencyUpdate(x);
        else if (u instanceof CustomInstrumentUpdate x) h.onCustomInstrumentUpdate(x);
        else if (u instanceof EquityUpdate x) h.onEquityUpdate(x);
        else if (u instanceof EtfUpdate x) h.onEtfUpdate(x);
        else if (u instanceof FutureUpdate x) h.onFutureUpdate(x);
        else if (u instanceof IndexUpdate x) h.onIndexUpdate(x);
        else if (u instanceof OptionUpdate x) h.onOptionUpdate(x);
        else if (u instanceof SyntheticUpdate x) h.onSyntheticUpdate(x);
        else throw new IllegalArgumentException("Unknown instrument update: " + u);
    }
}

// Stand-in for the execution server's simulator security metadata service, written from its callers in this project.
package lansaren.ember.service.data;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

import lansaren.ember.message.smd.*;
import lansaren.ember.service.InstrumentUpdateHandler;
import lansaren.ember.service.price.api.PriceInfo;
import lansaren.ember.service.price.api.PricingService;

/** One I per symbol, made by the factory on the symbol's first update; every update is passed on to it. */
public class SimSecurityMetadataService<I extends SimInstrumentInfo> implements InstrumentUpdateHandler {
    private final BiFunction<PriceInfo, InstrumentType, I> factory;
    private final PricingService pricingService;
    private final Map<String, I> instruments;

    public SimSecurityMetadataService(BiFunction<PriceInfo, InstrumentType, I> factory, PricingService pricingService, int initialNumberOfInstruments) {
        this.factory = factory;
        this.pricingService = pricingService;
        this.instruments = new HashMap<>(Math.max(16, initialNumberOfInstruments * 2));
    }

    /** Null for an unknown symbol. */
    public I get(CharSequence symbol) {
        return symbol == null ? null : instruments.get(symbol.toString());
    }

    private I info(InstrumentUpdate update) {
        return instruments.computeIfAbsent(String.valueOf(update.getSymbol()), symbol -> factory.apply(
            pricingService == null ? null : pricingService.getInstrumentPrices(symbol), update.getInstrumentType()));
    }

    @Override public void onBondUpdate(BondUpdate update) { info(update).onBondUpdate(update); }
    @Override public void onCfdUpdate(CfdUpdate update) { info(update).onCfdUpdate(update); }
    @Override public void onCurrencyUpdate(CurrencyUpdate update) { info(update).onCurrencyUpdate(update); }
    @Override public void onCustomInstrumentUpdate(CustomInstrumentUpdate update) { info(update).onCustomInstrumentUpdate(update); }
    @Override public void onEquityUpdate(EquityUpdate update) { info(update).onEquityUpdate(update); }
    @Override public void onEtfUpdate(EtfUpdate update) { info(update).onEtfUpdate(update); }
    @Override public void onFutureUpdate(FutureUpdate update) { info(update).onFutureUpdate(update); }
    @Override public void onIndexUpdate(IndexUpdate update) { info(update).onIndexUpdate(update); }
    @Override public void onOptionUpdate(OptionUpdate update) { info(update).onOptionUpdate(update); }
    @Override public void onSyntheticUpdate(SyntheticUpdate update) { info(update).onSyntheticUpdate(update); }
}

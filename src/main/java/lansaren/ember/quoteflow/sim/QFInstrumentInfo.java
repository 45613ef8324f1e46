/*
 * Extends the simulator's instrument info with the instrument's exchange, held as an
 * alphanumeric-encoded long. Each instrument-type update handler first lets the base class process
 * the update. It then calls updateExchange, which stores the encoded exchange only when the update
 * carries a valid, non-empty code. The stored id stays Long.MIN_VALUE until such an update
 * arrives. After that, a later update without a usable exchange keeps the last stored value.
 */
package lansaren.ember.quoteflow.sim;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.ember.message.smd.BondUpdate;
import lansaren.ember.message.smd.CfdUpdate;
import lansaren.ember.message.smd.CurrencyUpdate;
import lansaren.ember.message.smd.CustomInstrumentUpdate;
import lansaren.ember.message.smd.EquityUpdate;
import lansaren.ember.message.smd.EtfUpdate;
import lansaren.ember.message.smd.FutureUpdate;
import lansaren.ember.message.smd.IndexUpdate;
import lansaren.ember.message.smd.InstrumentType;
import lansaren.ember.message.smd.InstrumentUpdate;
import lansaren.ember.message.smd.OptionUpdate;
import lansaren.ember.message.smd.SyntheticUpdate;
import lansaren.ember.service.data.SimInstrumentInfo;
import lansaren.ember.service.price.api.PriceInfo;

/**
 * Adds exchange info by instrument.
 */
final class QFInstrumentInfo extends SimInstrumentInfo {

    /**
     * Long.MIN_VALUE means that no exchange has been seen yet.
     */
    @Alphanumeric
    private long                exchangeId = Long.MIN_VALUE;

    public QFInstrumentInfo(PriceInfo priceInfo, InstrumentType type) {
        super(priceInfo, type);
    }

    @Alphanumeric
    long                getExchangeId() {
        return exchangeId;
    }

    /**
     * An invalid or empty exchange code is ignored rather than clearing the id, so the last good
     * value stays in place.
     */
    private void        updateExchange(InstrumentUpdate update) {
        if (AlphanumericCodec.isValidAndNotEmpty(update.getExchange()))
            exchangeId = AlphanumericCodec.encode(update.getExchange());
    }


    @Override
    public void         onEquityUpdate(EquityUpdate update) {
        super.onEquityUpdate(update);
        updateExchange(update);
    }

    @Override
    public void         onFutureUpdate(FutureUpdate update) {
        super.onFutureUpdate(update);
        updateExchange(update);
    }

    @Override
    public void         onOptionUpdate(OptionUpdate update) {
        super.onOptionUpdate(update);
        updateExchange(update);
    }

    @Override
    public void         onCurrencyUpdate(CurrencyUpdate update) {
        super.onCurrencyUpdate(update);
        updateExchange(update);
    }

    @Override
    public void         onBondUpdate(BondUpdate update) {
        super.onBondUpdate(update);
        updateExchange(update);
    }

    @Override
    public void         onIndexUpdate(IndexUpdate update) {
        super.onIndexUpdate(update);
        updateExchange(update);
    }

    @Override
    public void         onCfdUpdate(CfdUpdate update) {
        super.onCfdUpdate(update);
        updateExchange(update);
    }

    @Override
    public void         onEtfUpdate(EtfUpdate update) {
        super.onEtfUpdate(update);
        updateExchange(update);
    }

    @Override
    public void         onCustomInstrumentUpdate(CustomInstrumentUpdate update) {
        super.onCustomInstrumentUpdate(update);
        updateExchange(update);
    }

    @Override
    public void         onSyntheticUpdate(SyntheticUpdate update) {
        super.onSyntheticUpdate(update);
        updateExchange(update);
    }
}

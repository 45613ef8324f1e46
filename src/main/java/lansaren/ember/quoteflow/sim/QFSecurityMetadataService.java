/*
 * Simulated security metadata service whose per-instrument records are QFInstrumentInfo. These
 * records are built through the constructor reference, so every instrument also tracks its
 * exchange id.
 */
package lansaren.ember.quoteflow.sim;

import lansaren.ember.service.data.SimSecurityMetadataService;
import lansaren.ember.service.price.api.PricingService;

import org.jetbrains.annotations.Nullable;

final class QFSecurityMetadataService extends SimSecurityMetadataService<QFInstrumentInfo> {

    /**
     * The pricing service may be null, and it is passed on unchanged to the base class.
     */
    public QFSecurityMetadataService(@Nullable PricingService pricingService, int initialNumberOfInstruments) {
        super(QFInstrumentInfo::new, pricingService, initialNumberOfInstruments);
    }
}

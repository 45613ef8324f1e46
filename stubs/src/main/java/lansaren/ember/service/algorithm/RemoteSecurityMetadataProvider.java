// Stand-in for the execution server's remote security master lookup, written from its callers in this project.
package lansaren.ember.service.algorithm;

import java.util.Collection;

import lansaren.timebase.api.messages.securities.GenericInstrument;

public interface RemoteSecurityMetadataProvider {
    GenericInstrument getInstrument(String exchange, String symbol);
    Collection<GenericInstrument> getInstruments(String exchange);
}

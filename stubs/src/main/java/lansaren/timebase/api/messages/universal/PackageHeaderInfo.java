// Stand-in for the time-series PackageHeaderInfo (read side of a universal package), written from its callers in this project.
package lansaren.timebase.api.messages.universal;

import lansaren.timebase.api.messages.MarketMessageInfo;
import lansaren.util.collections.generated.ObjectList;

public interface PackageHeaderInfo extends MarketMessageInfo {
    long getSourceId();

    PackageType getPackageType();

    ObjectList<BaseEntryInfo> getEntries();
}

// Stand-in for the time-series universal PackageHeader, written from its callers in this project.
package lansaren.timebase.api.messages.universal;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.timebase.api.messages.MarketMessage;
import lansaren.util.collections.generated.ObjectList;

public class PackageHeader extends MarketMessage implements PackageHeaderInfo {
    private long sourceId = Long.MIN_VALUE;
    private PackageType packageType;
    private ObjectList<BaseEntryInfo> entries;

    @Alphanumeric
    public long getSourceId() {
        return sourceId;
    }

    public void setSourceId(long sourceId) {
        this.sourceId = sourceId;
    }

    public PackageType getPackageType() {
        return packageType;
    }

    public void setPackageType(PackageType packageType) {
        this.packageType = packageType;
    }

    public ObjectList<BaseEntryInfo> getEntries() {
        return entries;
    }

    public void setEntries(ObjectList<BaseEntryInfo> entries) {
        this.entries = entries;
    }

    @Override
    public String toString() { // for log lines
        return "PackageHeader symbol=" + getSymbol() + " packageType=" + packageType + " entries=" + (entries == null ? 0 : entries.size());
    }
}

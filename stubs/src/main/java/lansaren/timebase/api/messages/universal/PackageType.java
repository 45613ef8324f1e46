// Stand-in for the time-series PackageType enum, written from its callers in this project.
package lansaren.timebase.api.messages.universal;

public enum PackageType { INCREMENTAL_UPDATE, VENDOR_SNAPSHOT }

// Stand-in for the quoteflow library's ExtendedPackageHeader, written from its callers in this project.
package lansaren.quoteflow.utils;

import lansaren.timebase.api.messages.universal.PackageHeader;

/** The type that readers load PackageHeader messages as; adds nothing here. */
public class ExtendedPackageHeader extends PackageHeader {
}

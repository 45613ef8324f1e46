// Stand-in for the time-series database LoadingOptions, written from its callers in this project.
package lansaren.qsrv.hf.tickdb.pub;

import lansaren.qsrv.hf.pub.MappingTypeLoader;

public class LoadingOptions {
    public MappingTypeLoader typeLoader;
}

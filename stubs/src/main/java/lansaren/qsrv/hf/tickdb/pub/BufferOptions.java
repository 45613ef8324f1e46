// Stand-in for the time-series database BufferOptions, written from its callers in this project.
package lansaren.qsrv.hf.tickdb.pub;

public class BufferOptions {
    public int maxBufferSize;
}

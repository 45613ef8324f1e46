// Stand-in for the time-series database StreamOptions, written from its callers in this project.
package lansaren.qsrv.hf.tickdb.pub;

public class StreamOptions {
    public BufferOptions bufferOptions;
}

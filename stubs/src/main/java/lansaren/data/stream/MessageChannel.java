// Stand-in for the data stream library's MessageChannel, written from its callers in this project (the host implements it).
package lansaren.data.stream;

public interface MessageChannel<T> extends AutoCloseable {
    void send(T message);

    @Override
    void close();
}

// Stand-in for the execution server's service base class, written from its callers in this project.
package lansaren.anvil.service;

public abstract class AbstractService {
    protected final long id;
    protected final CharSequence name;

    protected AbstractService(long id, CharSequence name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }
}

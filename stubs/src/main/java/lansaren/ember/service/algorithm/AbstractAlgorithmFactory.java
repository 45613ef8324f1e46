// Stand-in for the execution server's algorithm factory base class, written from its callers in this project.
package lansaren.ember.service.algorithm;

/** The server sets the factory's properties, then calls create. */
public abstract class AbstractAlgorithmFactory {
    public abstract Algorithm create(AlgorithmContext context);
}

// Stand-in for the execution server's shutdown request, written from its callers in this project.
package lansaren.anvil.message;

/** Carries nothing the algorithms read; the host creates it with the no-arg ctor. */
public class ShutdownRequest {
}

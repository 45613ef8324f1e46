// Stand-in for the execution server's duty-cycle callback interface, written from its callers in this project.
package lansaren.anvil.service;

public interface ServiceWorkerAware {
    /** Called on every duty cycle; returns the amount of work done. */
    int doLast(int workDone);
}

// Stand-in for the execution server's OMS binary message, written from its callers in this project.
package lansaren.ember.message.trade.oms;

/** Carries nothing the algorithms read; the host creates it with the no-arg ctor. */
public class BinaryMessage {
}

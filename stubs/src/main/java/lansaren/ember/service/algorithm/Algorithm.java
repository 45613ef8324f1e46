// Stand-in for the execution server's algorithm plug-in interface, written from its callers in this project.
package lansaren.ember.service.algorithm;

import lansaren.anvil.message.NodeStatusEvent;
import lansaren.anvil.message.ShutdownRequest;
import lansaren.ember.message.risk.KillSwitchEvent;
import lansaren.ember.message.trade.oms.BinaryMessage;
import lansaren.ember.service.InstrumentUpdateHandler;
import lansaren.ember.service.OrderEventHandler;
import lansaren.ember.service.OrderRequestHandler;
import lansaren.ember.service.SessionEventHandler;
import lansaren.qsrv.hf.pub.InstrumentMessage;

/** What the server hands an algorithm. The duty cycle (doLast) is in lansaren.anvil.service.ServiceWorkerAware. */
public interface Algorithm extends OrderRequestHandler, OrderEventHandler, SessionEventHandler, InstrumentUpdateHandler {
    void onNodeStatusEvent(NodeStatusEvent event);
    void onShutdownRequest(ShutdownRequest request);
    void onKillSwitchEvent(KillSwitchEvent event);
    void onBinaryMessage(BinaryMessage message);
    void onMarketMessage(InstrumentMessage message);

    default void open() {
    }

    default void close() {
    }
}

// Stand-in for the execution server's shutdown response handler, written from its callers in this project.
package lansaren.ember.service.algorithm;

import lansaren.anvil.message.MutableShutdownResponse;

public interface ShutdownResponseHandler {
    void onShutdownResponse(MutableShutdownResponse response);
}

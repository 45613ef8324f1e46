// Stand-in for the execution server's MutableShutdownResponse, written from its callers in this project.
package lansaren.anvil.message;

import lansaren.anvil.util.annotation.Alphanumeric;

public class MutableShutdownResponse {
    private long serviceId = Long.MIN_VALUE;

    @Alphanumeric
    public long getServiceId() { return serviceId; }

    public void setServiceId(long serviceId) { this.serviceId = serviceId; }
}

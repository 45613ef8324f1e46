// Stand-in for the execution server's session event handler interface, written from its callers in this project.
package lansaren.ember.service;

import lansaren.ember.message.trade.SessionStatusEvent;

public interface SessionEventHandler {
    void onSessionStatusEvent(SessionStatusEvent event);
}

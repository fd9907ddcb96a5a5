package messages;

import common.IncomingMessage;

/**
 * Sees every incoming message.
 */
public interface MessageObserver {

    void onMessage(IncomingMessage message);
}

/*
 * Has a single method, so a lambda can serve as a listener.
 */
package messages;

import common.IncomingMessage;

/**
 * Receives incoming messages.
 */
public interface MessageListener {

    void onMessage(IncomingMessage message);
}

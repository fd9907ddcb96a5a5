package messages;

import common.IncomingMessage;

/**
 * A message waiting for a listener, and when it arrived.
 */
public final class PendingMessage {

    public final IncomingMessage message;
    public final long time;

    public PendingMessage(IncomingMessage message, long time) {
        this.message = message;
        this.time = time;
    }
}

/*
 * Holds the listeners, an ArrayDeque of waiting messages with their arrival times, an optional
 * observer and a clock. drop removes nothing from the queue and only writes a debug line naming
 * the message and the reason.
 */
package messages;

import java.util.ArrayDeque;
import java.util.ArrayList;

import common.IncomingMessage;

import support.Logger;

import time.Clock;

/**
 * Hands incoming messages to listeners, or keeps them while there are none.
 */
public final class MessageDispatcher {

    public final ArrayList<MessageListener> listeners = new ArrayList<>();
    public final ArrayDeque<PendingMessage> pending = new ArrayDeque<>();
    public MessageObserver observer;
    public final Clock clock;

    public MessageDispatcher(Clock clock) {
        this.clock = clock;
    }

    public void drop(IncomingMessage message, String reason) {
        Logger.log("MessageDispatcher", "Dropping " + message + ": " + reason);
    }
}

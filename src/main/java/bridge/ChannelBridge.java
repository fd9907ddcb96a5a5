/*
 * Sends each call as a two-element list of method name then arguments, on a new MessageChannel
 * that uses plain serialization. No reply handler is passed, so any answer is discarded, and the
 * arguments must be serializable.
 */
package bridge;

import java.util.Map;

import collections.Lists;

import common.MessageChannel;
import common.MessageCodec;

import events.EventListener;

import plugin.Messenger;

/**
 * Invokes methods on the Dart side over a named channel.
 */
public final class ChannelBridge implements EventListener {

    private final Messenger messenger;
    private final String name;

    public ChannelBridge(Messenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void invokeMethod(Map<Object, Object> arguments, String method) {
        new MessageChannel(messenger, name, new MessageCodec(), null).send(Lists.listOf(method, arguments), null);
    }
}

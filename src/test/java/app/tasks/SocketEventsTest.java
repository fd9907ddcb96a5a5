/*
 * Checks socket and channel events as they reach listeners and a ChannelBridge. The bridge's
 * sender decodes each message and stores it with its channel name, so sent holds pairs of channel
 * and the decoded method-and-arguments list. DispatchTask runs one case at a time with a number
 * and two arguments.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;

import bridge.ChannelBridge;

import collections.Maps;

import common.MessageCodec;

import connection.ConnectionManager;

import errors.SubscriptionException;

import events.ChannelEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lang.Entry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import socket.SocketListener;
import socket.SocketMessage;

import subscriptions.SubscriptionHandler;

@RunWith(RobolectricTestRunner.class)
public class SocketEventsTest {

    private final List<Object> sent = new ArrayList<>();
    private final ChannelBridge bridge = new ChannelBridge(
            (channel, message, reply) -> sent.add(Arrays.asList(channel, new MessageCodec().decodeMessage(message))), "events");

    /**
     * Records each message as it comes and flattens each error into its three arguments, so a
     * whole history compares as one list.
     */
    private static class Recorder implements SocketListener {

        final List<Object> got = new ArrayList<>();

        @Override
        public void onMessage(SocketMessage message) {
            got.add(message);
        }

        @Override
        public void onError(String message, String code, Exception error) {
            got.addAll(Arrays.asList(message, code, error));
        }
    }

    @Test
    public void messageReachesTheListener() {
        Recorder listener = new Recorder();
        SocketMessage message = new SocketMessage();
        new DispatchTask(10, listener, message).run();
        assertEquals(Arrays.asList(message), listener.got);
    }

    @Test
    public void websocketExceptionReachesEveryListener() {
        ConnectionManager manager = new ConnectionManager();
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        manager.listeners.addAll(Arrays.asList(first, second));
        Exception error = new Exception("closed");
        // The manager gives each listener in its list a fixed text, a null code and the exception
        // itself.
        new DispatchTask(11, manager, error).run();
        List<Object> expected = Arrays.asList("An exception was thrown by the websocket", null, error);
        assertEquals(expected, first.got);
        assertEquals(expected, second.got);
    }

    @Test
    public void channelEventIsInvokedOnTheDartSide() {
        // The event's four constructor arguments come out as channelName, eventName, userId and
        // data.
        new DispatchTask(8, bridge, new ChannelEvent("room", "joined", "u1", "{}")).run();
        assertEquals(Arrays.asList(Arrays.asList("events", Arrays.asList("onEvent", Maps.mapOf(new Entry("channelName", "room"),
                new Entry("eventName", "joined"), new Entry("userId", "u1"), new Entry("data", "{}"))))), sent);
    }

    @Test
    public void subscriptionErrorIsInvokedOnTheDartSide() {
        // The error field holds the exception's toString, its class name plus its message.
        new DispatchTask(9, new SubscriptionHandler(bridge), new SubscriptionException("denied")).run();
        assertEquals(Arrays.asList(Arrays.asList("events", Arrays.asList("onSubscriptionError", Maps.mapOf(
                new Entry("message", "denied"), new Entry("error", "errors.SubscriptionException: denied"))))), sent);
    }
}

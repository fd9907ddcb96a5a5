package subscriptions;

import bridge.ChannelBridge;

/**
 * Reports subscription errors through the channel bridge.
 */
public final class SubscriptionHandler {

    public final ChannelBridge channelBridge;

    public SubscriptionHandler(ChannelBridge channelBridge) {
        this.channelBridge = channelBridge;
    }
}

/*
 * Immutable record of one event: channel name, event name, user id and data. All four are strings
 * stored as given, null included, and the getters return them unchanged.
 */
package events;

/**
 * An event on a subscribed channel.
 */
public final class ChannelEvent {

    private final String channelName;
    private final String eventName;
    private final String userId;
    private final String data;

    public ChannelEvent(String channelName, String eventName, String userId, String data) {
        this.channelName = channelName;
        this.eventName = eventName;
        this.userId = userId;
        this.data = data;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getEventName() {
        return eventName;
    }

    public String getUserId() {
        return userId;
    }

    public String getData() {
        return data;
    }
}

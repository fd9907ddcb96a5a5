package common;

import plugin.Messenger;

/**
 * A named channel that sends encoded messages through the host's messenger.
 */
public final class MessageChannel {

    private final Messenger messenger;
    private final String name;
    private final MessageCodec codec;

    public MessageChannel(Messenger messenger, String name, MessageCodec codec, Object taskQueue) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    public void send(Object message, MessageChannel.Reply reply) {
        messenger.send(name, codec.encodeMessage(message),
                reply == null ? null : answer -> reply.reply(codec.decodeMessage(answer)));
    }

    /**
     * Receives the decoded answer to a message.
     */
    public interface Reply {

        void reply(Object reply);
    }
}

package plugin;

import java.nio.ByteBuffer;

/**
 * The host's binary messenger, which carries messages to the Dart side.
 */
public interface Messenger {

    void send(String channel, ByteBuffer message, Messenger.Reply reply);

    /**
     * Receives the answer to a message.
     */
    interface Reply {

        void reply(ByteBuffer reply);
    }
}

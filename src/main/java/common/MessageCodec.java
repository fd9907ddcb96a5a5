/*
 * Turns a message into bytes with ObjectOutputStream and back with ObjectInputStream. Any
 * IOException or unknown class is rethrown as IllegalArgumentException, and a subclass can swap
 * values through replace while encoding.
 */
package common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;

/**
 * Encodes channel messages with Java object serialization.
 */
public class MessageCodec {

    public ByteBuffer encodeMessage(Object message) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream output = new ObjectOutputStream(bytes) {
                {
                    // Without this call the stream never calls replaceObject, so replace would be
                    // skipped.
                    enableReplaceObject(true);
                }

                @Override
                protected Object replaceObject(Object value) {
                    return replace(value);
                }
            };
            output.writeObject(message);
            // Closing flushes the stream's buffered bytes before they are copied out.
            output.close();
            return ByteBuffer.wrap(bytes.toByteArray());
        } catch (IOException error) {
            throw new IllegalArgumentException(error);
        }
    }

    public Object decodeMessage(ByteBuffer message) {
        // A null buffer decodes to null instead of throwing.
        if (message == null) {
            return null;
        }
        // Reads from the current position to the limit, which leaves the buffer's position at its
        // limit.
        byte[] bytes = new byte[message.remaining()];
        message.get(bytes);
        try {
            return new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
        } catch (IOException | ClassNotFoundException error) {
            throw new IllegalArgumentException(error);
        }
    }

    // A subclass swaps a value that cannot be written for one that can.
    protected Object replace(Object value) {
        return value;
    }
}

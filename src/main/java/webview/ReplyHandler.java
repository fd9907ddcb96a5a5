/*
 * Reads the Dart side's answer as a list. More than one item means an error built from the code,
 * message and details at indexes 0 to 2, and otherwise the call succeeded with Empty.INSTANCE.
 */
package webview;

import java.util.List;

import callbacks.ReplyCallback;

import common.MessageChannel;

import lang.Empty;

/**
 * Turns the Dart side's answer into a success or an ApiError for the callback.
 */
public class ReplyHandler implements MessageChannel.Reply {

    private final ReplyCallback callback;

    public ReplyHandler(int kind, ReplyCallback callback) {
        this.callback = callback;
    }

    @Override
    public void reply(Object reply) {
        if (reply instanceof List) {
            List<?> items = (List<?>) reply;
            if (items.size() > 1) {
                callback.accept(new ApiError((String) items.get(0), (String) items.get(1), items.get(2)));
            } else {
                callback.accept(Empty.INSTANCE);
            }
        } else {
            // Anything other than a List, null included, becomes a channel-error ApiError with
            // empty details.
            callback.accept(new ApiError("channel-error", "Unable to establish connection on channel.", ""));
        }
    }
}

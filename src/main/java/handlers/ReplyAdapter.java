package handlers;

import callbacks.ReplyCallback;

import webview.ReplyHandler;

/**
 * A reply handler for the HTTP error event.
 */
public final class ReplyAdapter extends ReplyHandler {

    public ReplyAdapter(int kind, ReplyCallback callback) {
        super(kind, callback);
    }
}

package callbacks;

import support.Logger;

import webview.ApiError;

/**
 * Logs the error that a call to the Dart side ended with.
 */
public final class ReplyCallback {

    public ReplyCallback(int kind) {
    }

    public void accept(Object result) {
        if (result instanceof ApiError) {
            ApiError error = (ApiError) result;
            Logger.log("ReplyCallback", error.code + ": " + error.getMessage());
        }
    }
}

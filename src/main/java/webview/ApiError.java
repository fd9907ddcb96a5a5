package webview;

/**
 * An error that the Dart side answered with, or that stopped a call to it.
 */
public final class ApiError extends Exception {

    public final String code;
    public final Object details;

    public ApiError(String code, String message, Object details) {
        super(message);
        this.code = code;
        this.details = details;
    }
}

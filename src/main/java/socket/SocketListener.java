package socket;

/**
 * The app's listener for websocket messages and errors.
 */
public interface SocketListener {

    void onMessage(SocketMessage message);

    void onError(String message, String code, Exception error);
}

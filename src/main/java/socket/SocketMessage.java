package socket;

/**
 * A message from the websocket.
 */
public class SocketMessage {
}

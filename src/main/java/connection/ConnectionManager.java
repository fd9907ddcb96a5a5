package connection;

import java.util.LinkedHashSet;
import java.util.Set;

import app.tasks.BoundTask;

import socket.SocketListener;

/**
 * The websocket connection and the listeners that hear of it.
 */
public final class ConnectionManager {

    public final Set<SocketListener> listeners = new LinkedHashSet<>();

    public void reportError(String message, String code, Exception error) {
        for (SocketListener listener : listeners) {
            new BoundTask(listener, message, code, error, 2).run();
        }
    }
}

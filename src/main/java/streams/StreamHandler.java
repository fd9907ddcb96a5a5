package streams;

import observers.ValueObserver;

/**
 * Hands stream events to its sink.
 */
public final class StreamHandler {

    public final ValueObserver sink;

    public StreamHandler(ValueObserver sink) {
        this.sink = sink;
    }
}

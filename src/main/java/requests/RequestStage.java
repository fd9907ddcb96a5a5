package requests;

import common.Holder;

/**
 * A stage of a request, with its key and the holder of its state.
 */
public final class RequestStage {

    private final Object key;
    public final Runnable onEnter;
    public final Holder holder;

    public RequestStage(Object key, Runnable onEnter, Holder holder) {
        this.key = key;
        this.onEnter = onEnter;
        this.holder = holder;
    }

    public Object getKey() {
        return key;
    }
}

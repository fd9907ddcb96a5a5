package requests;

/**
 * The state of a request stage.
 */
public final class RequestState {

    private final boolean done;

    public RequestState(boolean done) {
        this.done = done;
    }

    public boolean isDone() {
        return done;
    }
}

package requests;

/**
 * A request that moves through stages.
 */
public final class Request {

    public final Runnable onChange;
    public RequestStage stage;

    public Request(Runnable onChange) {
        this.onChange = onChange;
    }
}

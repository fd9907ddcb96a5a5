package capture;

/**
 * The key of a registered callback.
 */
public final class CallbackKey {

    public final String id;

    public CallbackKey(String id) {
        this.id = id;
    }
}

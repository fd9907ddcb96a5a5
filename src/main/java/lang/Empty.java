package lang;

/**
 * The value of a task that completes with nothing.
 */
public final class Empty {

    public static final Empty INSTANCE = new Empty();

    private Empty() {
    }
}

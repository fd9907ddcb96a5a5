package plugin;

/**
 * The host's event channel sink.
 */
public interface EventSink {

    void success(Object event);
}

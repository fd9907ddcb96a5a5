package events;

/**
 * Listens for channel events.
 */
public interface EventListener {
}

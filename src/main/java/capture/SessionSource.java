package capture;

/**
 * A source of capture sessions.
 */
public class SessionSource {
}

package capture;

/**
 * A source of capture results.
 */
public class CaptureSource {
}

package time;

/**
 * The message dispatcher's time source.
 */
public class Clock {
}

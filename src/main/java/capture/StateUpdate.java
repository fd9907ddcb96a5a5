package capture;

/**
 * A new camera state.
 */
public class StateUpdate {
}

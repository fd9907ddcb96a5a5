package cameracore;

/**
 * Listens to a control's state.
 */
public interface ControlListener {
}

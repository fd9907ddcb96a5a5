/*
 * Creates one ControlState with the handle and returns that same one on each call.
 */
package cameracore;

/**
 * A camera control.
 */
public final class ControlHandle {

    private final ControlState controlState = new ControlState();

    public ControlState getControlState() {
        return controlState;
    }
}

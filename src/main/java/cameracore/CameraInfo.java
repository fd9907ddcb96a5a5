/*
 * Returns the very StateHolder it was built with, so callers share its observers and state.
 */
package cameracore;

import capture.StateHolder;

/**
 * What is known of a camera.
 */
public final class CameraInfo {

    private final StateHolder stateSource;

    public CameraInfo(StateHolder stateSource) {
        this.stateSource = stateSource;
    }

    public StateHolder getStateSource() {
        return stateSource;
    }
}

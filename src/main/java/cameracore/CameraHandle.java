/*
 * Holds the CameraInfo given at construction and returns it unchanged.
 */
package cameracore;

/**
 * A camera.
 */
public final class CameraHandle {

    private final CameraInfo info;

    public CameraHandle(CameraInfo info) {
        this.info = info;
    }

    public CameraInfo getInfo() {
        return info;
    }
}

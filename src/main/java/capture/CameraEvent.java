package capture;

/**
 * An event from the camera.
 */
public class CameraEvent {
}

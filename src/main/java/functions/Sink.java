package functions;

import capture.CameraEvent;

/**
 * Takes camera events.
 */
public interface Sink {

    void accept(CameraEvent event);
}

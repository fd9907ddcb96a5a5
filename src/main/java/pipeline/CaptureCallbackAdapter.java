package pipeline;

import android.hardware.camera2.CameraCaptureSession;

/**
 * Hands capture results on to a camera capture callback.
 */
public final class CaptureCallbackAdapter {

    public final CameraCaptureSession.CaptureCallback callback;

    public CaptureCallbackAdapter(CameraCaptureSession.CaptureCallback callback) {
        this.callback = callback;
    }
}

/*
 * Bundles the pipe components with the handler thread and executor they run on, so a single stop
 * task can end all three, as the camera test checks.
 */
package capture;

import android.os.HandlerThread;

import java.util.concurrent.Executor;

import pipeline.PipeComponents;

/**
 * The camera's pipe components, handler thread and executor.
 */
public final class CameraHost {

    public final PipeComponents components;
    public final HandlerThread handlerThread;
    public final Executor executor;

    public CameraHost(PipeComponents components, HandlerThread handlerThread, Executor executor) {
        this.components = components;
        this.handlerThread = handlerThread;
        this.executor = executor;
    }
}

package cameracore;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import futures.Completer;

/**
 * The open cameras, and the release that completes when none remain.
 */
public final class CameraRegistry {

    public final Object lock = new Object();
    public final Set<CameraHandle> cameras = new HashSet<>();
    public Completer releaseCompleter;
    public CompletableFuture<Object> releaseFuture;
}

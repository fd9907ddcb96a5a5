package pipeline;

import java.util.concurrent.atomic.AtomicBoolean;

import work.CancellableWork;

/**
 * Collects the camera ids while its collection job runs.
 */
public final class CameraIdSource {

    public final AtomicBoolean collecting = new AtomicBoolean();
    public CancellableWork collectionJob;
}

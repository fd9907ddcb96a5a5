package capture;

/**
 * Something to release.
 */
public interface PendingRelease {

    void release();
}

/*
 * Static counters, shared by every instance, track used and total surfaces. Each surface keeps its
 * own termination future, lock, closed flag and use count.
 */
package cameracore;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;

import support.Logger;

/**
 * A surface whose use and termination are counted.
 */
public final class TrackedSurface {

    public static final AtomicInteger USED_COUNT = new AtomicInteger();
    public static final AtomicInteger TOTAL_COUNT = new AtomicInteger();

    public final CompletableFuture<Void> terminationFuture = new CompletableFuture<>();
    public final Object lock = new Object();
    public boolean closed;
    public int useCount;

    /**
     * Takes the used count before the total. The line goes to tag DeferrableSurface and ends with
     * this surface's toString.
     */
    public void logCounts(int used, String message, int total) {
        Logger.log("DeferrableSurface", message + "[total_surfaces=" + total + ", used_surfaces=" + used + "](" + this + ")");
    }
}

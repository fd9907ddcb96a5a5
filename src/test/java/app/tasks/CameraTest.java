/*
 * Robolectric tests that build small camera objects by hand, run DispatchTask or BoundTask on them
 * by calling run directly, and assert on what each task should leave behind. The checks cover
 * public fields, call order, futures and captured log lines. Robolectric supplies the main looper,
 * the HandlerThread and the ShadowLog that several checks rely on.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.os.HandlerThread;

import androidx.lifecycle.Observer;

import cameracore.CameraHandle;
import cameracore.CameraInfo;
import cameracore.CameraRegistry;
import cameracore.ControlHandle;
import cameracore.ControlListener;
import cameracore.RegistryHolder;
import cameracore.SourceTracker;
import cameracore.TrackedSurface;

import capture.CallbackKey;
import capture.CameraEvent;
import capture.CameraHost;
import capture.CaptureSource;
import capture.LockedExecutor;
import capture.PendingRelease;
import capture.SessionSource;
import capture.StateHolder;
import capture.StateUpdate;

import futures.Completer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import pipe.GraphConfig;
import pipe.GraphState;

import pipeline.CameraIdSource;
import pipeline.CaptureCallbackAdapter;
import pipeline.PeerTracker;
import pipeline.PipeComponents;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    @Test
    public void captureResultsReachTheCallback() {
        List<String> got = new ArrayList<>();
        CaptureCallbackAdapter adapter = new CaptureCallbackAdapter(new CameraCaptureSession.CaptureCallback() {
            @Override
            public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                got.add("completed");
            }

            @Override
            public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
                got.add("failed");
            }
        });
        // Null session, request and result are enough because the overridden methods ignore them.
        // The first task should reach onCaptureCompleted and the second onCaptureFailed.
        new BoundTask(adapter, null, null, null, 7).run();
        new BoundTask(adapter, null, null, null, 8).run();
        assertEquals(Arrays.asList("completed", "failed"), got);
    }

    @Test
    public void sourcesAreAttachedAndEventsReachTheSink() {
        SourceTracker tracker = new SourceTracker();
        CaptureSource capture = new CaptureSource();
        SessionSource session = new SessionSource();
        // Each source should be attached in run order, capture before session.
        new DispatchTask(3, capture, tracker).run();
        new DispatchTask(6, session, tracker).run();
        assertEquals(Arrays.asList(capture, session), tracker.sources);

        AtomicReference<CameraEvent> seen = new AtomicReference<>();
        CameraEvent event = new CameraEvent();
        // The AtomicReference setter, cast to functions.Sink, acts as the sink, and the event must
        // arrive as the same instance.
        new DispatchTask(26, (functions.Sink) seen::set, event).run();
        assertSame(event, seen.get());
    }

    @Test
    public void stopTearsDownOnceAndAlwaysCompletes() throws Exception {
        PeerTracker peers = new PeerTracker();
        // These are non-default peer values, so the checks after stop prove that each field was
        // reset.
        peers.current = "peer";
        peers.count = 2;
        peers.entries.add("peer");
        CameraIdSource cameraIds = new CameraIdSource();
        cameraIds.collecting.set(true);
        List<String> calls = new ArrayList<>();
        // The collection job and the graph handle both record into calls, so the last check counts
        // cancels and closes.
        cameraIds.collectionJob = cause -> calls.add("cancel");
        GraphState graph = new GraphState(new GraphConfig(() -> calls.add("close")));
        Lazy<GraphState> lazy = LazyKt.lazy(() -> graph);
        // Reading the lazy value creates the graph now, so the same GraphState is there for stop
        // to close.
        lazy.getValue();
        HandlerThread thread = new HandlerThread("camera");
        // Gives stop a live handler thread to end, and the join below waits up to five seconds for
        // it.
        thread.start();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        CameraHost host = new CameraHost(new PipeComponents(peers, cameraIds, lazy), thread, new LockedExecutor(executor));

        Completer first = new Completer();
        // The first stop should complete its completer, reset peers, drop the collection job,
        // close the graph, shut the executor down and end the thread.
        new DispatchTask(4, host, first).run();
        assertTrue(first.future.isDone());
        assertEquals(Arrays.asList(false, null, 0, true), Arrays.asList(peers.active, peers.current, peers.count, peers.entries.isEmpty()));
        assertNull(cameraIds.collectionJob);
        assertTrue(graph.closed);
        assertTrue(executor.isShutdown());
        thread.join(5000);
        assertFalse(thread.isAlive());

        Completer second = new Completer();
        // A second stop must still complete its own completer, yet calls keeps only one cancel and
        // one close, so teardown ran only once.
        new DispatchTask(4, host, second).run();
        assertTrue(second.future.isDone());
        assertEquals(Arrays.asList("cancel", "close"), calls);
    }

    @Test
    public void releasesFirstThenSecondIfPresent() {
        List<String> released = new ArrayList<>();
        // With two releases the first goes before the second. With null as the second, only the
        // first runs and nothing throws, so the list reads first, second, only.
        new DispatchTask(5, (PendingRelease) () -> released.add("first"), (PendingRelease) () -> released.add("second")).run();
        new DispatchTask(5, (PendingRelease) () -> released.add("only"), null).run();
        assertEquals(Arrays.asList("first", "second", "only"), released);
    }

    @Test
    public void stateUpdateReachesObserversUntilRemoved() {
        StateHolder holder = new StateHolder();
        List<Object> seen = new ArrayList<>();
        Observer observer = seen::add;
        holder.observers.add(observer);
        StateUpdate update = new StateUpdate();
        // The update should become the holder's state and reach the observer once.
        new DispatchTask(7, holder, update).run();
        assertSame(update, holder.state);
        assertEquals(Arrays.asList(update), seen);

        // The holder is reachable only through getInfo and getStateSource, and the task should
        // unregister the observer there.
        new DispatchTask(14, new CameraHandle(new CameraInfo(holder)), observer).run();
        assertTrue(holder.observers.isEmpty());
    }

    @Test
    public void listenerLeavesTheControlState() {
        ControlHandle control = new ControlHandle();
        ControlListener listener = new ControlListener() { };
        control.getControlState().listeners.add(listener);
        // Should remove the listener from the control's own state.
        new DispatchTask(15, control, listener).run();
        assertTrue(control.getControlState().listeners.isEmpty());
    }

    @Test
    public void callbacksAreRemovedByIdOnTheMainThreadOnly() throws Exception {
        CallbackRegistry registry = new CallbackRegistry();
        CallbackKey kept = new CallbackKey("b");
        // CallbackKey has no equals of its own, so the two keys with id a stay separate and the
        // map holds three entries.
        registry.callbacks.put(new CallbackKey("a"), "first");
        registry.callbacks.put(new CallbackKey("a"), "second");
        registry.callbacks.put(kept, "third");
        // The set holds a third instance with id a. The last check expects both a entries gone, so
        // the test expects removal to compare ids, not key identity.
        DispatchTask task = new DispatchTask(13, new RegistryHolder(registry), Set.of(new CallbackKey("a")));

        AtomicReference<Throwable> offMain = new AtomicReference<>();
        // A plain thread is not the main looper's thread, so the run should throw
        // IllegalStateException and change nothing.
        Thread thread = new Thread(() -> {
            try {
                task.run();
            } catch (Throwable error) {
                offMain.set(error);
            }
        });
        thread.start();
        thread.join();
        assertTrue(offMain.get() instanceof IllegalStateException);
        assertEquals(3, registry.callbacks.size());

        // Under Robolectric the test thread is the main looper's thread, so this run is allowed.
        task.run();
        assertEquals(Set.of(kept), registry.callbacks.keySet());
    }

    @Test
    public void releaseCompletesWhenTheLastCameraIsRemoved() {
        CameraRegistry registry = new CameraRegistry();
        CameraHandle first = new CameraHandle(null);
        CameraHandle last = new CameraHandle(null);
        registry.cameras.addAll(Arrays.asList(first, last));
        Completer release = new Completer();
        registry.releaseCompleter = release;
        // Removing one of two cameras leaves the release pending. Removing the last one completes
        // it and clears releaseCompleter.
        new DispatchTask(16, registry, first).run();
        assertFalse(release.future.isDone());
        new DispatchTask(16, registry, last).run();
        assertTrue(release.future.isDone());
        assertNull(registry.releaseCompleter);
    }

    @Test
    public void surfaceTerminationIsCountedOrThrown() {
        // USED_COUNT is static and shared by every surface, so the test starts it from a known 2.
        TrackedSurface.USED_COUNT.set(2);
        TrackedSurface surface = new TrackedSurface();
        surface.terminationFuture.complete(null);
        // A normal termination should take USED_COUNT from 2 to 1 and log a line starting with
        // Surface terminated.
        new DispatchTask(17, surface, "trace").run();
        assertEquals(1, TrackedSurface.USED_COUNT.get());
        assertTrue(ShadowLog.getLogsForTag("DeferrableSurface").get(0).msg.startsWith("Surface terminated"));

        TrackedSurface failed = new TrackedSurface();
        failed.useCount = 3;
        Exception cause = new Exception("lost");
        failed.terminationFuture.completeExceptionally(cause);
        // An exceptional termination should throw IllegalArgumentException naming closed false and
        // use count 3, with the original cause one wrapper below it.
        IllegalArgumentException error = assertThrows(IllegalArgumentException.class, () -> new DispatchTask(17, failed, "trace").run());
        assertTrue(error.getMessage().contains("[closed: false, use_count: 3]"));
        assertSame(cause, error.getCause().getCause());
        // USED_COUNT stays at 1 after the failure, and the second DeferrableSurface log line
        // reports an unexpected termination.
        assertEquals(1, TrackedSurface.USED_COUNT.get());
        assertTrue(ShadowLog.getLogsForTag("DeferrableSurface").get(1).msg.contains("Unexpected surface termination"));
    }
}

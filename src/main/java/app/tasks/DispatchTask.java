/*
 * Holds a kind code, a target and one argument so that a later run() can perform one of many small
 * deferred actions. These include delivering results, checking or reporting print jobs, stopping a
 * camera pipeline and releasing cameras, removing observers, listeners and callbacks, forwarding
 * channel, socket and messaging events, and completing tasks or latches. Both values are stored
 * untyped and cast inside the case that kind selects, so each kind must come with matching types,
 * or a ClassCastException follows. Kinds 0 to 28 have their own branch, and any other value is
 * treated as a value-observer delivery.
 */
package app.tasks;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.print.PrintJob;
import android.print.PrintJobInfo;
import android.util.Log;

import androidx.lifecycle.Observer;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

import capture.CallbackKey;
import capture.CameraHost;
import capture.LockedExecutor;
import capture.PendingRelease;
import capture.SessionSource;
import capture.StateHolder;
import capture.StateUpdate;

import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService;

import cameracore.CameraHandle;
import cameracore.CameraRegistry;
import cameracore.ControlListener;
import cameracore.RegistryHolder;
import cameracore.SourceTracker;
import cameracore.TrackedSurface;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

import common.Holder;
import common.ResultSupplier;

import support.Logger;
import support.ThreadChecks;

import messages.MessageDispatcher;
import messages.MessageObserver;
import messages.PendingMessage;

import work.CancellableWork;

import v4.TaskCompletion;

import lang.Empty;
import lang.Entry;

import pipe.GraphState;

import collections.Maps;

/**
 * Runnable that performs one of several deferred actions, selected by {@code kind}.
 */
public final class DispatchTask implements Runnable {

    /**
     * Selects the branch in run(). Values 0 to 28 each have a case, and anything else, negative
     * values included, goes to the default branch.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    /**
     * Unlike the four-argument task, kind comes first in this constructor.
     */
    public DispatchTask(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // 0: deliver a successful result to the wrapped relay
            case 0: {
                ResultRelay owner = (ResultRelay) this.target;
                Object value = this.argument;
                // The value, possibly null, goes to the wrapped delegate's success callback.
                owner.delegate.success(value);
                return;
            }
            // 1: check the print job state and report when it has finished
            case 1: {
                printing.PrintingJob owner = (printing.PrintingJob) this.target;
                // ref is a one-element flag array. It is set to false once the job reaches a final
                // state and is left as it is for any other state.
                boolean[] ref = (boolean[]) this.argument;
                printchannel.PrintingChannel channel = owner.channel;
                PrintJob job = owner.printJob;
                // A missing print job counts as failed, so it reports "Unable to print" instead of
                // being checked again.
                int state = job == null ? PrintJobInfo.STATE_FAILED : job.getInfo().getState();
                if (state == PrintJobInfo.STATE_COMPLETED) {
                    // Completed is the only state reported as a success, and it carries no error
                    // message.
                    channel.onCompleted(owner, true, null);
                    ref[0] = false;
                } else if (state == PrintJobInfo.STATE_CANCELED) {
                    channel.onCompleted(owner, false, null);
                    ref[0] = false;
                } else if (state == PrintJobInfo.STATE_FAILED) {
                    channel.onCompleted(owner, false, "Unable to print");
                    ref[0] = false;
                }
                return;
            }
            // 2: report a print failure to the channel
            case 2: {
                printing.PrintingJob owner = (printing.PrintingJob) this.target;
                Exception error = (Exception) this.argument;
                printchannel.PrintingChannel channel = owner.channel;
                PrintJob job = owner.printJob;
                // The success flag reports whether the job had already completed, and a null job
                // counts as not completed. The exception's message, which may be null, becomes the
                // error text.
                boolean completed = job != null && job.isCompleted();
                channel.onCompleted(owner, completed, error.getMessage());
                return;
            }
            // 3: hand a capture source to the tracker
            case 3: {
                capture.CaptureSource owner = (capture.CaptureSource) this.target;
                SourceTracker listener = (SourceTracker) this.argument;
                // The tracker receives this capture source through attach.
                listener.attach(owner);
                return;
            }
            // 4: stop the pipe components, shut down the executor and complete
            case 4: {
                CameraHost owner = (CameraHost) this.target;
                futures.Completer callback = (futures.Completer) this.argument;
                pipeline.PipeComponents components = owner.components;
                // getAndSet lets the stop block run at most once, even if this case runs again.
                // The executor shutdown and the completion below still happen on every run.
                if (!components.stopped.getAndSet(true)) {
                    pipeline.PeerTracker peers = components.peers;
                    peers.getClass();
                    // The active flag is lowered first, then the current entry, the count and the
                    // entries are cleared together under the tracker's lock.
                    peers.active = false;
                    synchronized (peers.lock) {
                        peers.current = null;
                        peers.count = 0;
                        peers.entries.clear();
                    }

                    pipeline.CameraIdSource cameraId = components.cameraIds;
                    cameraId.getClass();
                    Log.i("PipePresenceSrc", "Stopping camera ID flow collection.");
                    // compareAndSet lets only the call that switches collection off cancel the
                    // job. The reference is then cleared whether or not a job existed.
                    if (cameraId.collecting.compareAndSet(true, false)) {
                        CancellableWork job = cameraId.collectionJob;
                        if (job != null) {
                            job.cancel(null);
                        }
                        cameraId.collectionJob = null;
                    }

                    // The graph is closed only if it was ever initialized.
                    if (components.graph.isInitialized()) {
                        GraphState camera = components.graph.getValue();
                        synchronized (camera.lock) {
                            // A second close is treated as a broken invariant and throws, and
                            // closed stays true from the first close.
                            if (camera.closed) {
                                throw new IllegalStateException("Check failed.");
                            }
                            // The handle is closed before the closed flag is set, and both steps
                            // happen under the graph's lock.
                            camera.config.handle.get().close();
                            camera.closed = true;
                        }
                    }
                }

                // Without a handler thread, the executor is left alone and only the completion
                // below runs.
                if (owner.handlerThread != null) {
                    Executor executor = owner.executor;
                    if (executor instanceof LockedExecutor) {
                        LockedExecutor with = (LockedExecutor) executor;
                        synchronized (with.lock) {
                            // The shutdown check and the call share the executor's lock, so
                            // shutdown is requested at most once.
                            if (!with.delegate.isShutdown()) {
                                with.delegate.shutdown();
                            }
                        }
                    }
                    owner.handlerThread.quit();
                }
                // The completer is completed with null last, after the stop steps, the shutdown
                // request and the thread quit.
                callback.set(null);
                return;
            }
            // 5: release the first, then the second if present
            case 5: {
                PendingRelease first = (PendingRelease) this.target;
                PendingRelease second = (PendingRelease) this.argument;
                first.release();
                // The second release is optional, and a null value skips it. The first release is
                // required and always runs first.
                if (second != null) {
                    second.release();
                }
                return;
            }
            // 6: hand a session source to the tracker
            case 6: {
                SessionSource source = (SessionSource) this.target;
                SourceTracker dest = (SourceTracker) this.argument;
                // The tracker receives this session source through attach.
                dest.attach(source);
                return;
            }
            // 7: apply a state update
            case 7: {
                StateHolder owner = (StateHolder) this.target;
                StateUpdate dest = (StateUpdate) this.argument;
                // The update is applied to the holder as given.
                owner.apply(dest);
                return;
            }
            // 8: dispatch channel event
            case 8: {
                events.EventListener owner = (events.EventListener) this.target;
                events.ChannelEvent event = (events.ChannelEvent) this.argument;
                // The listener must also be a ChannelBridge, or this cast fails.
                bridge.ChannelBridge messenger = (bridge.ChannelBridge) owner;
                // The event's channel name, event name, user id and data go out as a single map
                // under the method name onEvent, with the map as the first argument.
                messenger.invokeMethod(
                        Maps.mapOf(
                                new Entry("channelName", event.getChannelName()),
                                new Entry("eventName", event.getEventName()),
                                new Entry("userId", event.getUserId()),
                                new Entry("data", event.getData())
                        ),
                        "onEvent"
                );
                return;
            }
            // 9: subscription error dispatch
            case 9: {
                subscriptions.SubscriptionHandler owner = (subscriptions.SubscriptionHandler) this.target;
                errors.SubscriptionException error = (errors.SubscriptionException) this.argument;
                bridge.ChannelBridge messenger = owner.channelBridge;
                String message = error.getMessage();
                // The error's message and its toString() form are both sent, under the method name
                // onSubscriptionError.
                messenger.invokeMethod(
                        Maps.mapOf(
                                new Entry("message", message),
                                new Entry("error", error.toString())
                        ),
                        "onSubscriptionError"
                );
                return;
            }
            // 10: process websocket message
            case 10: {
                socket.SocketListener listener = (socket.SocketListener) this.target;
                // The message is handed to the socket listener unchanged.
                listener.onMessage((socket.SocketMessage) this.argument);
                return;
            }
            // 11: report a websocket exception
            case 11: {
                connection.ConnectionManager manager = (connection.ConnectionManager) this.target;
                // A fixed description and the exception are reported, with null passed as the
                // middle argument.
                manager.reportError("An exception was thrown by the websocket", null, (Exception) this.argument);
                return;
            }
            // 12: consume Typeface
            case 12: {
                fonts.FontCallback sink = (fonts.FontCallback) this.target;
                // The retrieved Typeface goes straight to the callback.
                sink.onFontRetrieved((Typeface) this.argument);
                return;
            }
            // 13: remove callbacks whose key id matches any of the given keys
            case 13: {
                RegistryHolder registries = (RegistryHolder) this.target;
                Set<CallbackKey> set = (Set<CallbackKey>) this.argument;
                CallbackRegistry owner = registries.registry;
                // This must run on the main thread. The thread check happens before the registry
                // lock is taken.
                ThreadChecks.checkMainThread();
                synchronized (owner.lock) {
                    // Keys match by id, not by equality, so one given key removes every registered
                    // key that shares its id. For example, if two registered keys share that id,
                    // both are removed. Matches are collected first and removed afterwards, so the
                    // key set is not modified while it is being iterated.
                    for (CallbackKey key : set) {
                        Set<CallbackKey> keys = owner.callbacks.keySet();
                        List<CallbackKey> matches = new ArrayList<>();
                        Iterator<CallbackKey> it = keys.iterator();
                        while (it.hasNext()) {
                            CallbackKey candidate = it.next();
                            if (candidate.id.equals(key.id)) {
                                matches.add(candidate);
                            }
                        }
                        Iterator<CallbackKey> it2 = matches.iterator();
                        while (it2.hasNext()) {
                            owner.callbacks.remove(it2.next());
                        }
                    }
                }
                return;
            }
            // 14: remove an observer from the camera's state source
            case 14: {
                CameraHandle cancellable = (CameraHandle) this.target;
                Observer guard = (Observer) this.argument;
                // The observer is removed from the camera's state source, and after that it stops
                // receiving state changes.
                cancellable.getInfo().getStateSource().removeObserver(guard);
                return;
            }
            // 15: remove a listener from the control state
            case 15: {
                cameracore.ControlHandle cancellable = (cameracore.ControlHandle) this.target;
                ControlListener guard = (ControlListener) this.argument;
                // The listener is detached from the control state.
                cancellable.getControlState().removeListener(guard);
                return;
            }
            // 16: remove a camera and complete the release once none remain
            case 16: {
                CameraRegistry owner = (CameraRegistry) this.target;
                CameraHandle keep = (CameraHandle) this.argument;
                synchronized (owner.lock) {
                    // Removing a camera that is absent still runs the empty check below.
                    owner.cameras.remove(keep);
                    // When the last camera goes, the release completer is completed with null, and
                    // both it and its future are cleared, so a later release needs new ones.
                    if (owner.cameras.isEmpty()) {
                        owner.releaseCompleter.set(null);
                        owner.releaseCompleter = null;
                        owner.releaseFuture = null;
                    }
                }
                return;
            }
            // 17: surface terminated
            case 17: {
                TrackedSurface surface = (TrackedSurface) this.target;
                String trace = (String) this.argument;
                try {
                    // get() blocks until the termination future finishes. On normal completion,
                    // the shared used count drops by one and is logged together with the total
                    // count.
                    surface.terminationFuture.get();
                    surface.logCounts(TrackedSurface.USED_COUNT.decrementAndGet(), "Surface terminated", TrackedSurface.TOTAL_COUNT.get());
                } catch (Exception error) {
                    Logger.log("DeferrableSurface", "Unexpected surface termination for " + surface + "\nStack Trace:\n" + trace);
                    synchronized (surface.lock) {
                        throw new IllegalArgumentException(
                                String.format(
                                        "DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.",
                                        surface, surface.closed, surface.useCount
                                ),
                                error
                        );
                    }
                }
                return;
            }
            // 18: pass the intent to its handler
            case 18: {
                common.IntentHandler listener = (common.IntentHandler) this.target;
                // The intent goes to its handler unchanged.
                listener.handle((Intent) this.argument);
                return;
            }
            // 19: resolve Task with result
            case 19: {
                ResultSupplier owner = (ResultSupplier) this.target;
                TaskCompletion task = (TaskCompletion) this.argument;
                try {
                    // An exception from call() fails the task instead of escaping run(), so the
                    // task is always resolved one way or the other.
                    task.setResult(owner.call());
                } catch (Exception error) {
                    task.setException(error);
                }
                return;
            }
            // 20: enter a new request stage
            case 20: {
                requests.Request owner = (requests.Request) this.target;
                requests.RequestStage event = (requests.RequestStage) this.argument;
                owner.getClass();
                // Order matters here. The stage's entry action runs before the stage is installed,
                // and onChange runs after, so change listeners see the new stage.
                event.onEnter.run();
                owner.stage = event;
                owner.onChange.run();
                return;
            }
            // 21: update request sets
            case 21: {
                requests.RequestTracker owner = (requests.RequestTracker) this.target;
                requests.Request request = (requests.Request) this.argument;
                // The pending, active and keyed collections and all dispatches change together
                // under the tracker's monitor.
                synchronized (owner) {
                    // The active set is copied before this request joins it. The earlier active
                    // requests are then dispatched again after this one, and this request is not
                    // dispatched twice.
                    HashSet snapshot = new HashSet(owner.active);
                    owner.pending.remove(request);
                    owner.active.add(request);

                    requests.RequestStage first = request.stage;
                    Holder holder;
                    // If the stage has no holder, or its state is not done, the stage's key is
                    // removed from the keyed map. A done state keeps its key, and a null stage
                    // skips removal because it has no key.
                    if (first == null || (holder = first.holder) == null || !((requests.RequestState) holder.value).isDone()) {
                        requests.RequestStage second = request.stage;
                        Object third = (second != null ? second.getKey() : null);
                        if (third != null) {
                            requests.RequestStage fourth = request.stage;
                            owner.keyed.remove(fourth != null ? fourth.getKey() : null);
                        }
                    }

                    owner.dispatch(request);
                    Iterator it = snapshot.iterator();
                    while (it.hasNext()) {
                        owner.dispatch((requests.Request) it.next());
                    }
                }
                return;
            }
            // 22: run with countdown
            case 22: {
                sync.BlockingTask runnable = (sync.BlockingTask) this.target;
                CountDownLatch latch = (CountDownLatch) this.argument;
                try {
                    runnable.run();
                } finally {
                    latch.countDown();
                }
                return;
            }
            // 23: delete app by name
            case 23: {
                String name = (String) this.target;
                TaskCompletion task = (TaskCompletion) this.argument;
                Empty value = Empty.INSTANCE;
                try {
                    apps.AppInstance.getInstance(name).delete();
                    task.setResult(value);
                } catch (IllegalStateException error) {
                    task.setResult(value);
                } catch (Exception error) {
                    task.setException(error);
                }
                return;
            }
            // 24: background handle
            case 24: {
                Intent intent = (Intent) this.target;
                CountDownLatch latch = (CountDownLatch) this.argument;
                // The intent and latch go to the shared background executor of
                // FlutterFirebaseMessagingBackgroundService. The latch is passed on and is not
                // counted down here.
                FlutterFirebaseMessagingBackgroundService.flutterBackgroundExecutor
                        .executeDartCallbackInBackgroundIsolate(intent, latch);
                return;
            }
            // 25: notify listeners, buffer if none
            case 25: {
                MessageDispatcher holder = (MessageDispatcher) this.target;
                common.IncomingMessage event = (common.IncomingMessage) this.argument;
                ArrayList listeners = holder.listeners;
                ArrayDeque pending = holder.pending;
                MessageObserver head = holder.observer;
                // The observer, when one is set, sees every message, whether or not any listeners
                // exist.
                if (head != null) {
                    head.onMessage(event);
                }
                // With no listeners, the message is queued with its elapsed-realtime timestamp.
                // The queue is capped at 50, so the 51st entry evicts the oldest, which is dropped
                // with a reason.
                if (listeners.isEmpty()) {
                    time.Clock that = holder.clock;
                    that.getClass();
                    long now = SystemClock.elapsedRealtime();
                    pending.add(new PendingMessage(event, now));
                    if (pending.size() > 50) {
                        PendingMessage oldest = (PendingMessage) pending.poll();
                        holder.drop(oldest.message, "too many waiting for onMessage");
                    }
                } else {
                    // The listeners are copied first, so a listener that adds or removes listeners
                    // during onMessage does not disturb this loop.
                    List snapshot = new ArrayList(listeners);
                    Iterator it = snapshot.iterator();
                    while (it.hasNext()) {
                        ((messages.MessageListener) it.next()).onMessage(event);
                    }
                }
                return;
            }
            // 26: accept value
            case 26: {
                functions.Sink accept = (functions.Sink) this.target;
                capture.CameraEvent value = (capture.CameraEvent) this.argument;
                // The camera event is passed to the sink as is.
                accept.accept(value);
                return;
            }
            // 27: job scheduler callback
            case 27: {
                JobService service = (JobInfoSchedulerService) this.target;
                JobParameters params = (JobParameters) this.argument;
                // Passing false tells the job scheduler not to reschedule this job.
                service.jobFinished(params, false);
                return;
            }
            // 28: stream event
            case 28: {
                streams.StreamHandler box = (streams.StreamHandler) this.target;
                ArrayList value = (ArrayList) this.argument;
                // The list is emitted to the handler's sink unchanged.
                box.sink.emit(value);
                return;
            }
            // default: pass the value to the observer's callback, if any
            default: {
                // Any kind outside 0 to 28 lands here, so the target must be a ValueObserver.
                observers.ValueObserver owner = (observers.ValueObserver) this.target;
                Object value = this.argument;
                plugin.EventSink listener = owner.callback;
                // A null callback means the value is dropped without any error.
                if (listener != null) {
                    listener.success(value);
                }
                return;
            }
        }
    }
}

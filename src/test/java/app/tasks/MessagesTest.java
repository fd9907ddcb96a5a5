/*
 * Runs DispatchTask for one case at a time, each given a number and two arguments, and checks what
 * reaches the receiving object. The cases cover plain callbacks, request stages and trackers, a
 * background intent with its latch, a message dispatcher's queue and listeners, a job service and
 * a stream observer. Robolectric supplies the Android classes. Where the work is posted to the
 * main looper, results are read only after ShadowLooper.idleMainLooper drains it, so an empty
 * result before idling shows the delivery is deferred. ShadowLog is read to check the text logged
 * for a dropped message.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

import common.Holder;
import common.IncomingMessage;

import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import messages.MessageDispatcher;

import observers.ValueObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import requests.Request;
import requests.RequestStage;
import requests.RequestState;
import requests.RequestTracker;

import streams.StreamHandler;

import time.Clock;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Test
    public void typefaceAndIntentReachTheirCallbacks() {
        // One holder serves both cases, and assertSame checks that the very object was passed on,
        // not an equal one.
        AtomicReference<Object> seen = new AtomicReference<>();
        // The cast gives the method reference its target type, FontCallback here and IntentHandler
        // below, so the task receives that interface.
        new DispatchTask(12, (fonts.FontCallback) seen::set, Typeface.DEFAULT).run();
        assertSame(Typeface.DEFAULT, seen.get());
        Intent intent = new Intent("open");
        new DispatchTask(18, (common.IntentHandler) seen::set, intent).run();
        assertSame(intent, seen.get());
    }

    @Test
    public void enteringAStageRunsOnEnterBeforeItIsSet() {
        List<Object> seen = new ArrayList<>();
        // The request's own runnable records "changed", so its place in seen shows it ran after
        // the stage's onEnter.
        Request request = new Request(() -> seen.add("changed"));
        request.stage = new RequestStage("old", null, null);
        // onEnter reads request.stage when it runs. Finding "old" in seen proves it ran before the
        // new stage was assigned; "new" would mean the assignment came first.
        RequestStage stage = new RequestStage("new", () -> seen.add(request.stage.getKey()), null);
        new DispatchTask(20, request, stage).run();
        assertEquals(Arrays.asList("old", "changed"), seen);
        assertSame(stage, request.stage);
    }

    /**
     * Builds a stage whose holder carries a RequestState with the given done flag; the activation
     * case reads that flag to decide whether the key stays in keyed.
     */
    private static RequestStage stage(String key, boolean done) {
        Holder holder = new Holder();
        holder.value = new RequestState(done);
        return new RequestStage(key, null, holder);
    }

    @Test
    public void activatedRequestKeepsItsKeyOnlyWhenDone() {
        RequestTracker tracker = new RequestTracker();
        List<String> dispatched = new ArrayList<>();
        Request running = new Request(() -> dispatched.add("running"));
        Request waiting = new Request(() -> dispatched.add("waiting"));
        Request finished = new Request(() -> dispatched.add("finished"));
        // Setup: running is already active, waiting and finished are pending, and both are keyed
        // by their stage keys "w" and "f".
        waiting.stage = stage("w", false);
        finished.stage = stage("f", true);
        tracker.active.add(running);
        tracker.pending.addAll(Arrays.asList(waiting, finished));
        tracker.keyed.put("w", waiting);
        tracker.keyed.put("f", finished);

        new DispatchTask(21, tracker, waiting).run();
        // Activating waiting dispatches it and then the request that was already active, giving
        // the order waiting, running.
        assertEquals(Arrays.asList("waiting", "running"), dispatched);
        // Its stage is not done, so its key is dropped, and it moves from pending to active.
        assertFalse(tracker.keyed.containsKey("w"));
        assertTrue(tracker.active.contains(waiting) && !tracker.pending.contains(waiting));

        new DispatchTask(21, tracker, finished).run();
        // A done stage keeps its key. The dispatch count grows by three, from 2 to 5, matching the
        // three requests now in active.
        assertTrue(tracker.keyed.containsKey("f"));
        assertEquals(5, dispatched.size());
    }

    @Test
    public void backgroundIntentIsHandedOnWithItsLatch() {
        Intent intent = new Intent("message");
        CountDownLatch latch = new CountDownLatch(1);
        new DispatchTask(24, intent, latch).run();
        // The executor is static and keeps every intent it gets across tests, so contains is
        // checked rather than equality; a latch at zero shows it was counted down.
        assertTrue(FlutterFirebaseMessagingBackgroundService.flutterBackgroundExecutor.intents.contains(intent));
        assertEquals(0, latch.getCount());
    }

    @Test
    public void messagesReachListenersOrWaitUpToFifty() {
        MessageDispatcher dispatcher = new MessageDispatcher(new Clock());
        List<IncomingMessage> observed = new ArrayList<>();
        // The observer sees every message, queued or delivered, which the final count of 52 relies
        // on.
        dispatcher.observer = observed::add;
        IncomingMessage oldest = new IncomingMessage();
        // With no listener registered, each message waits in pending.
        new DispatchTask(25, dispatcher, oldest).run();
        for (int i = 0; i < 49; i++) {
            new DispatchTask(25, dispatcher, new IncomingMessage()).run();
        }
        assertEquals(50, dispatcher.pending.size());
        // Fifty waiting messages is still within the limit, so nothing is logged yet.
        assertTrue(ShadowLog.getLogsForTag("MessageDispatcher").isEmpty());
        // The 51st message pushes out the oldest: the size stays 50, oldest is gone from pending,
        // and one line naming it is logged.
        new DispatchTask(25, dispatcher, new IncomingMessage()).run();
        assertEquals(50, dispatcher.pending.size());
        assertFalse(dispatcher.pending.stream().anyMatch(pending -> pending.message == oldest));
        assertEquals("Dropping " + oldest + ": too many waiting for onMessage", ShadowLog.getLogsForTag("MessageDispatcher").get(0).msg);

        List<IncomingMessage> heard = new ArrayList<>();
        dispatcher.listeners.add(heard::add);
        IncomingMessage message = new IncomingMessage();
        new DispatchTask(25, dispatcher, message).run();
        // heard holds only the new message, so adding a listener does not replay the 50 queued
        // messages to it.
        assertEquals(Arrays.asList(message), heard);
        // 50 queued, plus 1 that pushed out the oldest, plus 1 delivered gives 52 observed.
        assertEquals(52, observed.size());
    }

    @Test
    public void jobServiceIsToldTheJobFinished() {
        JobInfoSchedulerService service = Robolectric.setupService(JobInfoSchedulerService.class);
        // The case takes no second argument here.
        new DispatchTask(27, service, null).run();
        // The service's shadow records jobFinished; the case must finish the job without asking
        // for a reschedule.
        assertTrue(shadowOf(service).getIsJobFinished());
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
    }

    @Test
    public void streamEventReachesTheCallbackOnTheMainLooper() {
        ValueObserver observer = new ValueObserver();
        List<Object> got = new ArrayList<>();
        observer.callback = got::add;
        ArrayList<Object> event = new ArrayList<>(Arrays.asList(1, 2));
        new DispatchTask(28, new StreamHandler(observer), event).run();
        // The event is posted rather than delivered inline, so nothing arrives before the looper
        // is idled; afterwards the same list arrives as one item.
        assertTrue(got.isEmpty());
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(event), got);

        observer.callback = null;
        // With the callback cleared, a value is dropped without an exception, and got keeps its
        // single item.
        new DispatchTask(29, observer, "lost").run();
        ShadowLooper.idleMainLooper();
        assertEquals(1, got.size());
    }
}

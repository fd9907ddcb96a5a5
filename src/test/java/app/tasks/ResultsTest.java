/*
 * Checks how results are passed on. ResultRelay forwards to a wrapped relay on the main looper.
 * DispatchTask cases complete a TaskCompletion's task from a supplier or from deleting an
 * AppInstance, and another counts a latch down even when its task throws. Failures are seen
 * through the ExecutionException that task.get throws, whose cause is the original exception.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import apps.AppInstance;

import common.ResultSupplier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;

import lang.Empty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import v4.TaskCompletion;

@RunWith(RobolectricTestRunner.class)
public class ResultsTest {

    @Test
    public void relayDeliversSuccessAndErrorOnTheMainLooper() {
        List<Object> got = new ArrayList<>();
        // The host records the arguments of both methods in got; relay wraps it.
        ResultRelay host = new ResultRelay(null) {
            @Override
            public void success(Object value) {
                got.add(value);
            }

            @Override
            public void error(String code, String message, Object details) {
                got.addAll(Arrays.asList(code, message, details));
            }
        };
        ResultRelay relay = new ResultRelay(host);
        relay.success("value");
        relay.error("code", "message", 7);
        // Neither call is delivered inline; after idling, both arrive in the order they were made.
        assertTrue(got.isEmpty());
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("value", "code", "message", 7), got);
    }

    @Test
    public void supplierCompletesOrFailsTheTask() throws Exception {
        TaskCompletion done = new TaskCompletion();
        // The cast gives the lambda its target type, ResultSupplier.
        new DispatchTask(19, (ResultSupplier) () -> "result", done).run();
        assertEquals("result", done.task.get());

        TaskCompletion failed = new TaskCompletion();
        Exception error = new Exception("broken");
        new DispatchTask(19, (ResultSupplier) () -> {
            throw error;
        }, failed).run();
        // assertSame on the cause shows the thrown exception reaches the task as it is, not
        // wrapped again.
        assertSame(error, assertThrows(ExecutionException.class, failed.task::get).getCause());
    }

    @Test
    public void latchIsCountedDownEvenWhenTheTaskThrows() {
        CountDownLatch latch = new CountDownLatch(1);
        sync.BlockingTask task = () -> {
            throw new IllegalStateException("broken");
        };
        // The exception escapes run, yet the latch reaches zero, so the countdown happens on
        // failure too.
        assertThrows(IllegalStateException.class, () -> new DispatchTask(22, task, latch).run());
        assertEquals(0, latch.getCount());
    }

    @Test
    public void deletingAnAppCompletesWithEmptyUnlessDeleteFails() throws Exception {
        new AppInstance("first");
        TaskCompletion deleted = new TaskCompletion();
        new DispatchTask(23, "first", deleted).run();
        // A successful delete completes with Empty.INSTANCE, after which getInstance for the name
        // throws.
        assertSame(Empty.INSTANCE, deleted.task.get());
        assertThrows(IllegalStateException.class, () -> AppInstance.getInstance("first"));

        TaskCompletion missing = new TaskCompletion();
        new DispatchTask(23, "first", missing).run();
        // Deleting a name that is already gone still completes with Empty.INSTANCE rather than
        // failing.
        assertSame(Empty.INSTANCE, missing.task.get());

        // An instance whose delete throws makes the task fail with that exception as its cause.
        new AppInstance("second") {
            @Override
            public void delete() {
                throw new UnsupportedOperationException("busy");
            }
        };
        TaskCompletion failed = new TaskCompletion();
        new DispatchTask(23, "second", failed).run();
        assertTrue(assertThrows(ExecutionException.class, failed.task::get).getCause() instanceof UnsupportedOperationException);
    }
}

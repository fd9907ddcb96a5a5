/*
 * Drives a PrintingJob whose channel decodes every outgoing message into sent, so assertions read
 * pairs of method name and argument map. BoundTask rasterizes the PDF bytes, taking a page list, a
 * scale and a number; the renderer shadow gives one white page per MediaBox. Page messages are
 * posted to the main looper, so results are read after idling it. DispatchTask cases report the
 * print job's state and a print failure as onCompleted.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.print.PrintJob;
import android.print.PrintJobInfo;
import android.print.PrintManager;

import bridge.ChannelBridge;

import collections.Maps;

import common.MessageCodec;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import lang.Entry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import printchannel.PrintingChannel;

import printing.PrintingJob;

import shadows.ShadowPdfRenderer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
public class PrintingTest {

    // A new list for each test, since JUnit builds a new instance per test method.
    private final List<Object> sent = new ArrayList<>();
    private final PrintingJob job = new PrintingJob(RuntimeEnvironment.getApplication(), new PrintingChannel(
            new ChannelBridge((channel, message, reply) -> sent.add(new MessageCodec().decodeMessage(message)), "printing")));

    // Two page objects with media boxes of 30 by 20 and 10 by 15; ISO_8859_1 keeps each character
    // as one byte.
    private static final byte[] PDF = ("%PDF-1.4\n1 0 obj << /Type /Page /MediaBox [0 0 30 20] >> endobj\n"
            + "2 0 obj << /Type /Page /MediaBox [0 0 10 15] >> endobj\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1);

    // Checks one onPageRasterized message: its size, and an image of 4 bytes per pixel, so 60 by
    // 40 needs 9600 bytes.
    private void assertRaster(int index, int width, int height) {
        Map<?, ?> page = (Map<?, ?>) ((List<?>) sent.get(index)).get(1);
        assertEquals("onPageRasterized", ((List<?>) sent.get(index)).get(0));
        assertEquals(Arrays.asList(width, height), Arrays.asList(page.get("width"), page.get("height")));
        assertEquals(4 * width * height, ((byte[]) page.get("image")).length);
    }

    // The end message carries only an error, which is null on success.
    private void assertEnd(int index, Object error) {
        assertEquals(Arrays.asList("onPageRasterEnd", Maps.mapOf(new Entry("error", error))), sent.get(index));
    }

    private static List<Object> completed(boolean completed, String error) {
        return Arrays.asList("onCompleted", Maps.mapOf(new Entry("completed", completed), new Entry("error", error)));
    }

    @Test
    public void everyPageIsRasterizedInOrderThenTheEnd() {
        // Scale 2.0 doubles each side, so 30 by 20 becomes 60 by 40 and 10 by 15 becomes 20 by 30;
        // with no page list, all pages go in document order.
        new BoundTask(job, PDF, null, 2.0, 1).run();
        assertTrue(sent.isEmpty());
        ShadowLooper.idleMainLooper();
        // Two page messages and then the end message.
        assertEquals(3, sent.size());
        assertRaster(0, 60, 40);
        assertRaster(1, 20, 30);
        assertEnd(2, null);
    }

    @Test
    public void listedPagesAreRasterizedInListOrder() {
        // The list [1, 0] renders the second page first at scale 1, so the sizes come back as 10
        // by 15 and then 30 by 20.
        new BoundTask(job, PDF, new ArrayList<>(Arrays.asList(1, 0)), 1.0, 1).run();
        ShadowLooper.idleMainLooper();
        assertEquals(3, sent.size());
        assertRaster(0, 10, 15);
        assertRaster(1, 30, 20);
        assertEnd(2, null);
    }

    @Test
    public void unreadableDocumentEndsWithTheError() {
        // A cache directory that does not exist makes the document impossible to write out, so
        // only the end message is sent, with the file system's error text.
        PrintingJob broken = new PrintingJob(new android.content.ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public java.io.File getCacheDir() {
                return new java.io.File("/missing/cache");
            }
        }, job.channel);
        new BoundTask(broken, PDF, null, 1.0, 1).run();
        ShadowLooper.idleMainLooper();
        assertEquals(1, sent.size());
        assertEnd(0, "No such file or directory");
    }

    @Test
    public void failedPageLeavesNoFileOpen() throws java.io.IOException {
        // Page 5 lies past the two pages, so run throws directly. Every descriptor in Linux's
        // /proc/self/fd is then checked, and none may point into the cache directory.
        assertThrows(RuntimeException.class, () -> new BoundTask(job, PDF, new ArrayList<>(Arrays.asList(5)), 1.0, 1).run());
        String cache = job.context.getCacheDir().getPath();
        // Descriptors that close while the list is read, such as the listing's own, are passed over.
        for (java.io.File fd : new java.io.File("/proc/self/fd").listFiles()) {
            try {
                assertFalse(java.nio.file.Files.readSymbolicLink(fd.toPath()).toString().startsWith(cache));
            } catch (java.nio.file.NoSuchFileException closed) {
            }
        }
    }

    @Test
    public void printJobStateIsReported() {
        // A one-slot array lets the case clear the flag. Before any printJob is set, it reports
        // not completed with "Unable to print".
        boolean[] ref = {true};
        new DispatchTask(1, job, ref).run();
        assertFalse(ref[0]);
        assertEquals(completed(false, "Unable to print"), sent.get(0));

        // The info is built by reflection and set to completed, so the case reports completion
        // with no error.
        PrintJobInfo info = ReflectionHelpers.callConstructor(PrintJobInfo.class);
        info.setState(PrintJobInfo.STATE_COMPLETED);
        // A completed job keeps its info, so no print manager is asked.
        job.printJob = ReflectionHelpers.callConstructor(PrintJob.class,
                ClassParameter.from(PrintJobInfo.class, info), ClassParameter.from(PrintManager.class, null));
        ref[0] = true;
        new DispatchTask(1, job, ref).run();
        assertFalse(ref[0]);
        assertEquals(completed(true, null), sent.get(1));
    }

    @Test
    public void printFailureIsReportedWithItsMessage() {
        // The exception's message becomes the error text.
        new DispatchTask(2, job, new IllegalStateException("no printer")).run();
        assertEquals(completed(false, "no printer"), sent.get(0));
    }
}

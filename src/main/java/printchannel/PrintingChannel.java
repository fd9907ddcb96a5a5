/*
 * Turns each print event into an insertion-ordered map of its values and calls the Dart method of
 * the same name through the bridge, which sends the call without waiting for an answer.
 */
package printchannel;

import bridge.ChannelBridge;

import collections.Maps;

import lang.Entry;

import printing.PrintingJob;

/**
 * Reports print jobs to the Dart side.
 */
public final class PrintingChannel {

    private final ChannelBridge bridge;

    public PrintingChannel(ChannelBridge bridge) {
        this.bridge = bridge;
    }

    public void onCompleted(PrintingJob job, boolean completed, String error) {
        bridge.invokeMethod(Maps.mapOf(new Entry("completed", completed), new Entry("error", error)), "onCompleted");
    }

    /**
     * The image goes as raw bytes, with width and height as boxed integers beside it.
     */
    public void onPageRasterized(PrintingJob job, byte[] image, int width, int height) {
        bridge.invokeMethod(
                Maps.mapOf(new Entry("image", image), new Entry("width", width), new Entry("height", height)),
                "onPageRasterized"
        );
    }

    public void onPageRasterEnd(PrintingJob job, String error) {
        bridge.invokeMethod(Maps.mapOf(new Entry("error", error)), "onPageRasterEnd");
    }
}

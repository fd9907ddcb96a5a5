/*
 * Sends the page's pixels with its width and height. array() works only for a buffer with an
 * accessible backing array, and the whole array is sent, whatever the buffer's position and limit.
 */
package printing;

import java.nio.ByteBuffer;

/**
 * Runnable that reports one rasterized page.
 */
public final class PageRasterTask implements Runnable {

    private final PrintingJob job;
    private final ByteBuffer buffer;
    private final int width;
    private final int height;

    public PageRasterTask(PrintingJob job, ByteBuffer buffer, int width, int height) {
        this.job = job;
        this.buffer = buffer;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        job.channel.onPageRasterized(job, buffer.array(), width, height);
    }
}

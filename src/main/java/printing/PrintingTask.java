package printing;

/**
 * Runnable that reports the end of rasterizing, with its error or null.
 */
public final class PrintingTask implements Runnable {

    private final PrintingJob job;
    private final String error;

    public PrintingTask(PrintingJob job, String error, int kind) {
        this.job = job;
        this.error = error;
    }

    @Override
    public void run() {
        job.channel.onPageRasterEnd(job, error);
    }
}

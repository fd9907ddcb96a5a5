package printing;

import android.content.Context;
import android.print.PrintJob;

import printchannel.PrintingChannel;

/**
 * A print job and the channel that reports on it.
 */
public final class PrintingJob {

    public final Context context;
    public final PrintingChannel channel;
    public PrintJob printJob;

    public PrintingJob(Context context, PrintingChannel channel) {
        this.context = context;
        this.channel = channel;
    }
}

package work;

import java.util.concurrent.CancellationException;

/**
 * Work that can be cancelled.
 */
public interface CancellableWork {

    void cancel(CancellationException cause);
}

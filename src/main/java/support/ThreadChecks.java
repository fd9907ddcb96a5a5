package support;

import android.os.Looper;

/**
 * Checks which thread a caller is on.
 */
public final class ThreadChecks {

    public static void checkMainThread() {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new IllegalStateException("Not in application's main thread");
        }
    }
}

package support;

import android.util.Log;

/**
 * Writes debug log lines.
 */
public final class Logger {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}

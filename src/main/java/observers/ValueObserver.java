package observers;

import android.os.Handler;
import android.os.Looper;

import app.tasks.DispatchTask;

import plugin.EventSink;

/**
 * Passes values to the event channel's sink on the main thread.
 */
public final class ValueObserver {

    public EventSink callback;

    public void emit(Object value) {
        new Handler(Looper.getMainLooper()).post(new DispatchTask(29, this, value));
    }
}

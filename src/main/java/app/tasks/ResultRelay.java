/*
 * Both methods create a Handler on the main looper and post the work there, so the call returns
 * before the result is delivered, whichever thread makes it.
 */
package app.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * A result that reaches its delegate on the main thread.
 */
public class ResultRelay {

    public final ResultRelay delegate;

    public ResultRelay(ResultRelay delegate) {
        this.delegate = delegate;
    }

    public void success(Object value) {
        new Handler(Looper.getMainLooper()).post(new DispatchTask(0, this, value));
    }

    public void error(String code, String message, Object details) {
        new Handler(Looper.getMainLooper()).post(new BoundTask(this, code, message, details, 0));
    }
}

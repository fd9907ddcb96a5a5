/*
 * A HashMap of callbacks keyed by CallbackKey, alongside a plain Object to synchronize on.
 */
package app.tasks;

import java.util.HashMap;
import java.util.Map;

import capture.CallbackKey;

/**
 * Callbacks by key.
 */
public final class CallbackRegistry {

    public final Object lock = new Object();
    public final Map<CallbackKey, Object> callbacks = new HashMap<>();
}

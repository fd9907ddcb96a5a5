/*
 * Listeners stay in insertion order without duplicates, and removing one that is absent does
 * nothing.
 */
package cameracore;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A control's state and its listeners.
 */
public final class ControlState {

    public final Set<ControlListener> listeners = new LinkedHashSet<>();

    public void removeListener(ControlListener listener) {
        listeners.remove(listener);
    }
}

package capture;

import androidx.lifecycle.c0_2;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A state and the observers that see it change.
 */
public final class StateHolder {

    public final Set<c0_2> observers = new LinkedHashSet<>();
    public StateUpdate state;

    public void apply(StateUpdate update) {
        state = update;
        for (c0_2 observer : observers) {
            observer.onChanged(update);
        }
    }

    public void removeObserver(c0_2 observer) {
        observers.remove(observer);
    }
}

/*
 * Keeps the latest update and a set of observers held in insertion order.
 */
package capture;

import androidx.lifecycle.Observer;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A state and the observers that see it change.
 */
public final class StateHolder {

    public final Set<Observer> observers = new LinkedHashSet<>();
    public StateUpdate state;

    /**
     * The state is stored before any observer runs, so an observer that reads state sees this
     * update.
     */
    public void apply(StateUpdate update) {
        state = update;
        for (Observer observer : observers) {
            observer.onChanged(update);
        }
    }

    public void removeObserver(Observer observer) {
        observers.remove(observer);
    }
}

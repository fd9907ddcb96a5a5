package webview;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The objects shared with the Dart side, by identity, and their identifiers.
 */
public final class InstanceManager {

    private final Map<Object, Long> identifiers = new IdentityHashMap<>();
    private long nextIdentifier;

    public void addInstance(Object instance, long identifier) {
        identifiers.put(instance, identifier);
    }

    public boolean containsInstance(Object instance) {
        return identifiers.containsKey(instance);
    }

    public long getIdentifier(Object instance) {
        // An instance not yet held was created by the host: it takes the next free identifier.
        if (!containsInstance(instance)) {
            while (identifiers.containsValue(nextIdentifier)) {
                nextIdentifier++;
            }
            addInstance(instance, nextIdentifier);
        }
        return identifiers.get(instance);
    }
}

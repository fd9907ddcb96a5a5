/*
 * Building an instance registers it in a process-wide ConcurrentHashMap and replaces any earlier
 * one with the same name. getInstance throws IllegalStateException when the name is absent.
 */
package apps;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A named app, registered by its name.
 */
public class AppInstance {

    private static final Map<String, AppInstance> INSTANCES = new ConcurrentHashMap<>();

    private final String name;

    public AppInstance(String name) {
        this.name = name;
        INSTANCES.put(name, this);
    }

    public static AppInstance getInstance(String name) {
        AppInstance app = INSTANCES.get(name);
        if (app == null) {
            throw new IllegalStateException("No app named " + name);
        }
        return app;
    }

    public void delete() {
        // The two-argument remove leaves alone a newer instance registered under the same name.
        INSTANCES.remove(name, this);
    }
}

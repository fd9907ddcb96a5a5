/*
 * Wraps a CallbackRegistry so a task can reach its map and lock.
 */
package cameracore;

import app.tasks.CallbackRegistry;

/**
 * Holds a callback registry.
 */
public final class RegistryHolder {

    public final CallbackRegistry registry;

    public RegistryHolder(CallbackRegistry registry) {
        this.registry = registry;
    }
}

/*
 * Keeps the graph handle in an AtomicReference so threads can read or replace it atomically.
 */
package pipe;

import java.util.concurrent.atomic.AtomicReference;

import graph.GraphHandle;

/**
 * The camera graph's configuration.
 */
public final class GraphConfig {

    public final AtomicReference<GraphHandle> handle;

    public GraphConfig(GraphHandle handle) {
        this.handle = new AtomicReference<>(handle);
    }
}

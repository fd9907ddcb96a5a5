package pipe;

/**
 * The camera graph and whether it is closed.
 */
public final class GraphState {

    public final GraphConfig config;
    public final Object lock = new Object();
    public boolean closed;

    public GraphState(GraphConfig config) {
        this.config = config;
    }
}

package graph;

/**
 * The host's camera graph.
 */
public interface GraphHandle {

    void close();
}

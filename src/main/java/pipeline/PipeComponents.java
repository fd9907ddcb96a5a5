/*
 * Groups the peer tracker, the camera id source and the lazily created graph with a stopped flag.
 * The camera test expects two stops to cancel the id collection and close the graph only once.
 */
package pipeline;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Lazy;

import pipe.GraphState;

/**
 * The parts of the camera pipe that stop together.
 */
public final class PipeComponents {

    public final PeerTracker peers;
    public final CameraIdSource cameraIds;
    public final Lazy<GraphState> graph;
    public final AtomicBoolean stopped = new AtomicBoolean();

    public PipeComponents(PeerTracker peers, CameraIdSource cameraIds, Lazy<GraphState> graph) {
        this.peers = peers;
        this.cameraIds = cameraIds;
        this.graph = graph;
    }
}

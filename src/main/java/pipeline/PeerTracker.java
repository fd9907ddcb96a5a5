/*
 * Starts active. After stop, the camera test expects it to be inactive, with no current peer, a
 * count of zero and no entries.
 */
package pipeline;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the pipe's peers.
 */
public final class PeerTracker {

    public boolean active = true;
    public final Object lock = new Object();
    public Object current;
    public int count;
    public final List<Object> entries = new ArrayList<>();
}

package cameracore;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the sources attached to it.
 */
public final class SourceTracker {

    public final List<Object> sources = new ArrayList<>();

    public void attach(Object source) {
        sources.add(source);
    }
}

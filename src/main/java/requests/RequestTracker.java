package requests;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The active and pending requests, and the requests by stage key.
 */
public final class RequestTracker {

    public final Set<Request> active = new HashSet<>();
    public final Set<Request> pending = new HashSet<>();
    public final Map<Object, Request> keyed = new HashMap<>();

    public void dispatch(Request request) {
        request.onChange.run();
    }
}

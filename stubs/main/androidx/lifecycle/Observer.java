package androidx.lifecycle;

/**
 * Stand-in for the lifecycle library's Observer, which comes only in an AAR, and Maven puts no AAR on a class path.
 */
public interface Observer {

    void onChanged(Object value);
}

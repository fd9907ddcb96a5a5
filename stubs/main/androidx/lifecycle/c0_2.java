package androidx.lifecycle;

/**
 * Stand-in for the lifecycle library's observer, which no registry here serves, under the name the code gives it.
 */
public interface c0_2 {

    void onChanged(Object value);
}

package collections;

import java.util.Arrays;
import java.util.List;

/**
 * Builds the lists that are sent over a channel.
 */
public final class Lists {

    public static List<Object> listOf(Object... items) {
        return Arrays.asList(items);
    }
}

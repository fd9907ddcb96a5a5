package collections;

import java.util.LinkedHashMap;
import java.util.Map;

import lang.Entry;

/**
 * Builds the maps that are sent over a channel.
 */
public final class Maps {

    public static Map<Object, Object> mapOf(Entry... entries) {
        Map<Object, Object> map = new LinkedHashMap<>();
        for (Entry entry : entries) {
            map.put(entry.key, entry.value);
        }
        return map;
    }
}

package com.dorritix.internal.utils.json;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import org.json.JSONObject;

/**
 * Static helpers that read a JSONObject into a map with lower-cased keys.
 */
public final class Transforms {
    /**
     * Extract a Map from a JSONObject by transforming each value. Optionally can filter each
     * value.
     * <p>
     * If filter allows value, the value is passed through transform, and the result is entered into
     * the map using the key.
     * <p>
     * All keys are transformed to lower case.
     * <p>
     * The JSON document is not modified by this method.
     *
     * @param in        The input JSON Object
     * @param filter    Predicate to determine whether to accept each input
     * @param transform Function to transform an acceptable string input to a given output
     */
    public static <V> Map<String, V> transformStrings(JSONObject in, Predicate<String> filter, Function<String, V> transform) {
        Map<String, V> results = new HashMap<>();
        Iterator<String> itr = in.keys();
        while (itr.hasNext()) {
            String key = itr.next();
            // optString turns non-string values into their string form, so numbers and nested
            // objects also reach the filter.
            String value = in.optString(key);
            if (value != null && filter.test(value)) {
                // Keys that differ only in case share one lower-case entry, and the one iterated
                // last wins.
                results.put(key.toLowerCase(), transform.apply(value));
            }
        }
        return results;
    }

    /**
     * Throwing here stops instantiation, including by reflection.
     */
    private Transforms() {
        throw new IllegalStateException("No");
    }
}

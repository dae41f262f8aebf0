package com.dorritix.internal.utils.json;

import java.util.Iterator;
import java.util.function.Function;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that copy a JSONObject with renamed keys.
 */
public final class Utils {
    /**
     * Copies a JSONObject, and changes every key in the JSONObject (deeply) to its lower case
     * equivalent.
     * <p>
     * The JSON document is not modified by this method.
     *
     * @param input Input JSONObject
     * @return input JSONObject, where all keys are lower case
     */
    public static JSONObject keysToLowerCase(JSONObject input) {
        return keysTransform(input, String::toLowerCase);
    }

    /**
     * Copies a JSONObject, and changes every key in the JSONObject (deeply) to its upper case
     * equivalent.
     * <p>
     * The JSON document is not modified by this method.
     *
     * @param input Input JSONObject
     * @return input JSONObject, where all keys are upper case
     */
    public static JSONObject keysToUpperCase(JSONObject input) {
        return keysTransform(input, String::toUpperCase);
    }

    /**
     * Copies a JSONObject, changing the name of every key in the JSONObject with the given
     * keyTransformer parameter.
     *
     * @param input        Input JSONObject
     * @param keyTransformer Function to transform the key
     * @return input JSONObject, where all keys are transformed with the keyTransformer parameter
     */
    public static JSONObject keysTransform(JSONObject input, Function<String, String> keyTransformer) {
        // A null input gives null rather than an exception.
        if (input == null) {
            return null;
        }
        JSONObject output = new JSONObject();
        Iterator<String> itr = input.keys();
        while (itr.hasNext()) {
            String oldKey = itr.next();
            // Keys that map to the same new key collide, and the one iterated last replaces the
            // earlier.
            String newKey = keyTransformer.apply(oldKey);
            Object value = input.opt(oldKey);
            // Only nested objects are recursed into, so objects inside a JSONArray keep their
            // original keys.
            if (value instanceof JSONObject) {
                value = keysTransform((JSONObject) value, keyTransformer);
            }
            try {
                output.put(newKey, value);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return output;
    }

    private Utils() {
        throw new IllegalStateException("No");
    }
}

/*
 * Builds a JSONObject from a Theme using the same lower-case keys and style field names that
 * JSONThemeParser reads: one entry per colour type, one sub-object per text and container type
 * filled by that style's addToJSON, and the background name. Values come from the Theme's getters,
 * so colours are written as plain integers.
 */
package com.dorritix.view.styles;

import com.dorritix.internal.utils.Utils;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

final class JSONThemeWriter {

    /**
     * Translates a Theme into a JSONObject.
     *
     * @param input a theme instance
     * @return a JSONObject constructed from that theme
     */
    static JSONObject translateThemeToJSON(Theme input) {
        JSONObject result = new JSONObject();

        // translate colours
        Utils.forEach(
                Arrays.asList(Theme.ColorType.values()),
                c -> {
                    try {
                        // Any exception from put is rethrown as IllegalStateException, so the
                        // method declares no checked exception.
                        result.put(JSONThemeParser.key(c), input.getColor(c));
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
        );

        // translate text values
        Utils.forEach(
                Arrays.asList(Theme.TextType.values()),
                t -> {
                    TextStyle style = input.getTextStyle(t);
                    // A fresh sub-object per type; for text, addToJSON writes font size, colour
                    // and weight into it before it is stored under the type's key.
                    JSONObject subObject = new JSONObject();
                    try {
                        style.addToJSON(subObject);
                        result.put(JSONThemeParser.key(t), subObject);
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
        );

        // translate container values
        Utils.forEach(
                Arrays.asList(Theme.ContainerType.values()),
                ct -> {
                    ContainerStyle style = input.getContainerStyle(ct);
                    JSONObject subObject = new JSONObject();
                    try {
                        style.addToJSON(subObject);
                        result.put(JSONThemeParser.key(ct), subObject);
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
        );

        try {
            result.put(JSONThemeParser.BACKGROUND_NAME, input.getBackgroundName());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }

        return result;
    }
}

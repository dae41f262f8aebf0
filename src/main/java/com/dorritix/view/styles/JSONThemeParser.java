/*
 * Keeps one flat map of theme variables, seeded with defaults for every colour, text and container
 * type plus a background name, and lets partial JSON themes be merged over it. Style entries are
 * JSONObjects whose fields may hold "@name" references to other map entries. References are
 * resolved only when a getter reads them, so changing a colour later also changes every style that
 * points to it. Getters turn resolved values into colours, TextStyle and ContainerStyle values,
 * and throw IllegalStateException when an entry is missing or of the wrong kind.
 */
package com.dorritix.view.styles;

import android.graphics.Color;

import com.dorritix.internal.utils.Utils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class JSONThemeParser {
    /**
     * Field names used inside text and container style objects, lower-cased through key like every
     * other map key.
     */
    static final String FONT_SIZE = key("font_size");
    static final String FONT_WEIGHT = key("font_weight");
    static final String FONT_COLOUR = key("text_color");
    static final String CONTAINER_COLOUR = key("container_color");
    static final String VPADDING_AMOUNT = key("vertical_padding");
    static final String HPADDING_AMOUNT = key("horizontal_padding");
    static final String BACKGROUND_NAME = key("background_name");

    /**
     * Keys are lower-case enum names or BACKGROUND_NAME; values are colours, style objects,
     * strings or whatever update supplied, and update changes the map in place.
     */
    private final Map<String, Object> mVariables;

    /**
     * Colour defaults are stored under the lower-case constant name, the same form key(E)
     * produces, so getColour and "@" references find them.
     */
    JSONThemeParser() {
        // initialize all persistent map items.
        mVariables = Utils.transformToMap(Arrays.asList(Theme.ColorType.values()),
                t -> t.name().toLowerCase(),
                Theme.ColorType::defaultColour);

        mVariables.putAll(
                Utils.transformToMap(
                        Arrays.asList(Theme.TextType.values()),
                        JSONThemeParser::key,
                        t -> {
                            try {
                                JSONObject obj = new JSONObject();
                                obj.put(FONT_SIZE, t.mDefaultSize);
                                // The weight is stored as the lower-case enum name, e.g. BOLD
                                // becomes "bold", and is read back through Utils.toEnum.
                                obj.put(FONT_WEIGHT, key(t.mDefaultFontType.name()));
                                // Stored as a reference such as "@background" rather than a
                                // number, so a later update to that colour entry is seen by this
                                // style.
                                obj.put(FONT_COLOUR, asReference(t.mDefaultColour));
                                return obj;
                            } catch (JSONException e) {
                                // A JSONException is rethrown unchecked, so construction fails
                                // outright instead of leaving a partial default.
                                throw new IllegalStateException(e);
                            }
                        }
                )
        );

        mVariables.putAll(
                Utils.transformToMap(
                        Arrays.asList(Theme.ContainerType.values()),
                        JSONThemeParser::key,
                        t -> {
                            try {
                                JSONObject obj = new JSONObject();
                                obj.put(FONT_SIZE, t.mDefaultTextSize);
                                obj.put(FONT_WEIGHT, key(t.mDefaultFontType.name()));
                                obj.put(FONT_COLOUR, asReference(t.mDefaultTextColour));
                                obj.put(CONTAINER_COLOUR, asReference(t.mDefaultContainerColour));
                                // Every container type gets the same padding defaults, 2 vertical
                                // and 10 horizontal, read back as floats.
                                obj.put(VPADDING_AMOUNT, 2);
                                obj.put(HPADDING_AMOUNT, 10);
                                return obj;
                            } catch (JSONException e) {
                                throw new IllegalStateException(e);
                            }
                        }
                )
        );

        mVariables.put(BACKGROUND_NAME, Theme.BACKGROUND_DEFAULT);
    }

    /**
     * Updates this parser with an outside JSONObject describing a theme; this JSONObject
     * may be partial.
     * @throws JSONException if something goes wrong; in this case, this JSONThemeParser
     *                       may not exhibit completely correct behaviour
     */
    public void update(JSONObject in) throws JSONException {
        // Input keys are lowered first so they line up with the map's lower-case keys.
        updateVariables(com.dorritix.internal.utils.json.Utils.keysToLowerCase(in));
    }

    /**
     * Updates the variables of this theme parser with additional information
     * in a JSON object.
     */
    private void updateVariables(JSONObject in) throws JSONException {
        // update all the values in the map; all new keys are added.
        Iterator<String> itr = in.keys();
        while (itr.hasNext()) {
            String cKey = itr.next();

            // Two objects are merged so untouched fields keep their current values; any other pair
            // of values is replaced outright; an unknown key is added and can then serve as a
            // reference target.
            if (mVariables.containsKey(cKey)) {
                Object existingObject = mVariables.get(cKey);
                Object updateObject = in.opt(cKey);

                // Example: a stored style {font_size: 14, text_color: "@background"} updated with
                // {font_size: 18} becomes {font_size: 18, text_color: "@background"}.
                if (existingObject instanceof JSONObject && updateObject instanceof JSONObject) {
                    mVariables.put(cKey, mergeOverObject((JSONObject)existingObject, (JSONObject)updateObject));
                } else {
                    mVariables.put(cKey, updateObject);
                }
            } else {
                mVariables.put(cKey, in.opt(cKey));
            }
        }
    }

    String getBackgroundName() {
        return (String)mVariables.get(BACKGROUND_NAME);
    }

    /**
     * Gets the colour defined by a type.
     */
    int getColour(Theme.ColorType type) {
        // References are resolved first; a String is parsed with Color.parseColor and an Integer
        // is used as is.
        Object foundValue = getValue(key(type));

        if (foundValue instanceof String) {
            return Color.parseColor((String)foundValue);
        } else if (foundValue instanceof Integer) {
            return (Integer)foundValue;
        }

        throw new IllegalStateException("Looked for \"" + key(type) + "\" and didn't find a colour value; found: "
                + foundValue.getClass().getCanonicalName());
    }

    TextStyle getTextStyle(Theme.TextType type) {
        // getObject throws unless the entry resolves to a JSONObject; each field is then resolved
        // separately, so it may be a literal or an "@" reference.
        JSONObject foundStyle = getObject(key(type));

        float fontSize = Utils.toFloat(getValue(foundStyle, FONT_SIZE));
        TextStyle.FontType fontType = Utils.toEnum(TextStyle.FontType.class, getValue(foundStyle, FONT_WEIGHT));
        int textColour = getColourInternal(foundStyle, FONT_COLOUR);

        return new TextStyle(textColour, fontSize, fontType);
    }

    ContainerStyle getContainerStyle(Theme.ContainerType type) {
        JSONObject foundStyle = getObject(key(type));

        float fontSize = Utils.toFloat(getValue(foundStyle, FONT_SIZE));
        TextStyle.FontType fontType = Utils.toEnum(TextStyle.FontType.class, getValue(foundStyle, FONT_WEIGHT));
        int textColour = getColourInternal(foundStyle, FONT_COLOUR);
        int containerColour = getColourInternal(foundStyle, CONTAINER_COLOUR);
        float paddingVertical = Utils.toFloat(getValue(foundStyle, VPADDING_AMOUNT));
        float paddingHorizontal = Utils.toFloat(getValue(foundStyle, HPADDING_AMOUNT));

        return new ContainerStyle(new TextStyle(textColour, fontSize, fontType), containerColour, paddingVertical, paddingHorizontal);
    }

    /**
     * Dereferences a colour and gets its integer value.
     */
    private int getColourInternal(JSONObject baseObject, String name) {
        // A field absent from the object comes back as null from opt and ends in the exception
        // below.
        Object colourObject = getValue(baseObject, name);

        if (colourObject instanceof String) {
            return Color.parseColor((String)colourObject);
        } else if (colourObject instanceof Integer) {
            return (Integer)colourObject;
        }

        throw new IllegalStateException("Looked for \"" + name + "\" and didn't find a colour value; found: "
                + colourObject);
    }

    /**
     * Merges one object over another.
     */
    private JSONObject mergeOverObject(JSONObject baseObject, JSONObject overlayingObject) throws JSONException {
        // A null overlay leaves the base unchanged. The merge is one level deep: a nested object
        // in the overlay replaces the base's value for that key, and the base object held in the
        // map is changed in place.
        if (overlayingObject != null) {
            Iterator<String> itr = overlayingObject.keys();

            while (itr.hasNext()) {
                String key = itr.next();
                baseObject.put(key, overlayingObject.opt(key));
            }
        }

        return baseObject;
    }

    private JSONObject getObject(String name) {
        Object variable = mVariables.get(name);
        Object foundValue = dereferenceValue(variable);

        if (foundValue == null) {
            throw new IllegalStateException("Failed to find \"" + name + "\"");
        } else if (!(foundValue instanceof JSONObject)) {
            throw new IllegalStateException("Was expecting an object when finding \"" + name + "\", found \"" + variable + "\" instead");
        }

        return (JSONObject)foundValue;
    }

    /**
     * Gets a potential value out of a JSONObject, dereferencing it from the variables map.
     */
    private Object getValue(JSONObject parentObject, String name) {
        Object initialValue = parentObject.opt(name);
        return dereferenceValue(initialValue);
    }

    /**
     * Gets a potential value out of the variables map.
     */
    private Object getValue(String name) {
        Object initialValue = mVariables.get(name);
        return dereferenceValue(initialValue);
    }

    /**
     * Dereferences an value.
     */
    private Object dereferenceValue(Object value) {
        // Only strings starting with "@" are references; other strings such as "#FF0000" pass
        // through. The name after "@" is used as written, so it must match a lower-case map key,
        // and the result is resolved again, so "@a" pointing to "@b" ends at b's value.
        if (value instanceof String) {
            String stringValue = (String)value;
            if (stringValue.startsWith("@")) {
                String referenceName = stringValue.substring(1);

                if (!mVariables.containsKey(referenceName)) {
                    throw new IllegalStateException("Failed to find reference \"" + referenceName + "\"");
                }

                return dereferenceValue(mVariables.get(referenceName));
            }
        }

        return value;
    }

    /**
     * Maps an enum constant to its map key, its name in lower case; JSONThemeWriter uses it too,
     * so both share keys.
     */
    static <E extends Enum<E>> String key(E value) {
        return key(value.name());
    }

    private static <E extends Enum<E>> String asReference(E value) {
        return "@" + key(value);
    }

    /**
     * All keys are lower case within the JSON variable map.
     */
    private static String key(String k) {
        return k.toLowerCase();
    }
}

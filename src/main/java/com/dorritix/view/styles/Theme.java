/*
 * Holds a full set of UI colours, text styles and container styles built from an optional JSON
 * description, and applies colours to views and drawables. The constructor passes the JSON to a
 * JSONThemeParser. It then asks the parser for a value for each constant of ColorType, TextType
 * and ContainerType and keeps the results in three maps. Themes are parcelled by writing
 * themselves to JSON with JSONThemeWriter and parsing that string again when read back. The nested
 * enums carry default values attached to each constant.
 */
package com.dorritix.view.styles;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import com.dorritix.internal.utils.Utils;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Theme implements Parcelable {

    private static final String TAG = "Theme";

    private final Map<TextType, TextStyle> mTextMap;
    private final Map<ContainerType, ContainerStyle> mContainerMap;
    private final Map<ColorType, Integer> mColourMap;
    private final String mBackgroundName;

    public static final Parcelable.Creator<Theme> CREATOR
            = new Parcelable.Creator<Theme>() {
        // Reverses writeToParcel, since the parcel holds a single JSON string that is parsed into
        // a new Theme. If parsing or building throws JSONException, the shared DEFAULT theme is
        // returned instead of an error.
        public Theme createFromParcel(Parcel in) {
            try {
                return new Theme(new JSONObject(in.readString()));
            } catch (JSONException e) {
                return DEFAULT;
            }
        }

        public Theme[] newArray(int size) {
            return new Theme[size];
        }
    };

    /**
     * Assigned once in the static block from a theme built with no JSON at all, so the parser is
     * queried without any update.
     */
    public static final Theme DEFAULT;

    public static final String BACKGROUND_LIGHT = "light";
    public static final String BACKGROUND_DARK = "dark";
    public static final String BACKGROUND_DEFAULT = BACKGROUND_DARK;

    static {
        Theme temp = null;
        try {
            temp = new Theme(null);
        } catch (JSONException e) {
            // The failure is only logged and class loading continues, so DEFAULT stays null, and
            // CREATOR would then return null for unreadable parcels.
            Log.e(TAG, "Error in default setup", e);
        }
        DEFAULT = temp;
    }

    public Theme(JSONObject jsonObject) throws JSONException {

        JSONThemeParser parser = new JSONThemeParser();

        // A null object skips update, so only the parser's own values are used; this is how
        // DEFAULT is built.
        if (jsonObject != null) {
            parser.update(jsonObject);
        }

        // Each call gets the full list of enum constants, an identity key function and the
        // matching parser getter, so the map keys are the constants themselves.
        mColourMap = Utils.transformToMap(Arrays.asList(ColorType.values()), c -> c, parser::getColour);
        mTextMap = Utils.transformToMap(Arrays.asList(TextType.values()), t -> t, parser::getTextStyle);
        mContainerMap = Utils.transformToMap(Arrays.asList(ContainerType.values()), t -> t, parser::getContainerStyle);

        mBackgroundName = parser.getBackgroundName();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Only what JSONThemeWriter puts into the JSON can come back through createFromParcel.
        JSONObject asJson = JSONThemeWriter.translateThemeToJSON(this);
        dest.writeString(asJson.toString());
    }

    public TextStyle getTextStyle(TextType type) {
        return mTextMap.get(type);
    }

    public int getColor(ColorType type) {
        // The stored Integer is unboxed, so a type with no map entry throws NullPointerException
        // instead of returning a default.
        return mColourMap.get(type);
    }

    public void applyBackgroundColor(ColorType type, View view) {
        applyBackgroundColor(getColor(type), view);
    }

    /**
     * A view with no background gets a plain colour background. An existing background drawable is
     * recoloured in place through applyColor, which keeps its shape. The view is then invalidated
     * so the change is drawn.
     */
    public static void applyBackgroundColor(int colour, View view) {
        Drawable background = view.getBackground();
        if (background == null) {
            view.setBackgroundColor(colour);
        } else {
            applyColor(colour, background);
        }
        view.invalidate();
    }

    public void applyColor(ColorType type, Drawable d) {
        applyColor(getColor(type), d);
    }

    /**
     * Picks the recolouring by drawable class: GradientDrawable and ColorDrawable get their fill
     * replaced through setColor, and any other drawable is tinted. A null drawable is logged at
     * debug level and ignored.
     */
    public static void applyColor(int colour, Drawable d) {
        if (d == null) {
            Log.d(TAG, "Can not apply colour to null drawable");
        } else {
            if (d instanceof GradientDrawable) {
                GradientDrawable gradientDrawable = (GradientDrawable) d;
                gradientDrawable.setColor(colour);
            } else if (d instanceof ColorDrawable) {
                ColorDrawable colourDrawable = (ColorDrawable) d;
                colourDrawable.setColor(colour);
            } else {
                d.setTint(colour);
            }
        }
    }

    public ContainerStyle getContainerStyle(ContainerType type) {
        return mContainerMap.get(type);
    }

    public String getBackgroundName() { return mBackgroundName; }

    /**
     * Colour slots of a theme, each paired with a default colour string that package code reads
     * through defaultColour.
     */
    public enum ColorType {
        PRIMARY                     ("#ffffff"),
        ON_PRIMARY                  ("#000000"),
        SECONDARY                   ("#F4F4F4"),
        ON_SECONDARY                ("#444444"),
        SECONDARY_ACTIVE            ("#dddddd"),
        BACKGROUND                  ("#444444"),
        ON_BACKGROUND               ("#ffffff"),
        SURFACE                     ("#7f7f7f"),
        ON_SURFACE                  ("#ffffff"),
        DIMMED_1                    ("#aaaaaa"),
        DIMMED_2                    ("#dddddd"),
        SNACKBAR_SURFACE            ("#ffffff"),
        ON_SNACKBAR_SURFACE         ("#444444"),
        TRANSPARENT                 ("#00000000"),
        ;

        ColorType(String defaultColour) {
            this.mDefault = defaultColour;
        }

        String defaultColour() { return mDefault; }

        private final String mDefault;
    }

    /**
     * Text roles whose default colour is named as a ColorType slot, not a raw colour, together
     * with a default size and font type. For example, H6 uses SECONDARY at size 22 with a regular
     * font.
     */
    public enum TextType {
        H1                  (ColorType.PRIMARY,     48, TextStyle.FontType.LIGHT),
        H2                  (ColorType.PRIMARY,     36, TextStyle.FontType.LIGHT),
        H3                  (ColorType.PRIMARY,     30, TextStyle.FontType.LIGHT),
        H4                  (ColorType.PRIMARY,     26, TextStyle.FontType.LIGHT),
        H5                  (ColorType.PRIMARY,     24, TextStyle.FontType.LIGHT),
        H6                  (ColorType.SECONDARY,   22, TextStyle.FontType.REGULAR),
        SUBTITLE1           (ColorType.PRIMARY,     20, TextStyle.FontType.REGULAR),
        SUBTITLE2           (ColorType.SECONDARY,   20, TextStyle.FontType.REGULAR),
        BODY_1              (ColorType.PRIMARY,     18, TextStyle.FontType.REGULAR),
        BODY_2              (ColorType.SECONDARY,   18, TextStyle.FontType.REGULAR),
        CAPTION             (ColorType.SECONDARY,   16, TextStyle.FontType.REGULAR),
        OVERLINE            (ColorType.DIMMED_2,    16, TextStyle.FontType.REGULAR),
        ;

        TextType(ColorType defaultColour, int defaultSize, TextStyle.FontType defaultFontType) {
            this.mDefaultColour = defaultColour;
            this.mDefaultSize = defaultSize;
            this.mDefaultFontType = defaultFontType;
        }

        final ColorType mDefaultColour;
        final int mDefaultSize;
        final TextStyle.FontType mDefaultFontType;
    }

    /**
     * The three-argument constructor sets the container colour to TRANSPARENT. So all three
     * TEXT_BUTTON sizes have a transparent container, while CONTAINED_BUTTON and WEARML_INDICATOR
     * name SECONDARY.
     */
    public enum ContainerType {
        TEXT_BUTTON             (18, TextStyle.FontType.MEDIUM, ColorType.PRIMARY),
        TEXT_BUTTON_LARGE       (24, TextStyle.FontType.MEDIUM, ColorType.PRIMARY),
        TEXT_BUTTON_SMALL       (16, TextStyle.FontType.MEDIUM, ColorType.PRIMARY),
        CONTAINED_BUTTON        (18, TextStyle.FontType.MEDIUM, ColorType.ON_SECONDARY, ColorType.SECONDARY),
        WEARML_INDICATOR        (16, TextStyle.FontType.REGULAR, ColorType.ON_SECONDARY, ColorType.SECONDARY),

        ;

        ContainerType(int defaultTextSize, TextStyle.FontType defaultFontType, ColorType defaultTextColour) {
            this.mDefaultTextSize = defaultTextSize;
            this.mDefaultFontType = defaultFontType;
            this.mDefaultTextColour = defaultTextColour;
            this.mDefaultContainerColour = ColorType.TRANSPARENT;
        }

        ContainerType(int defaultTextSize, TextStyle.FontType defaultFontType, ColorType defaultTextColour, ColorType defaultContainerColour) {
            this.mDefaultTextSize = defaultTextSize;
            this.mDefaultFontType = defaultFontType;
            this.mDefaultTextColour = defaultTextColour;
            this.mDefaultContainerColour = defaultContainerColour;
        }

        final int mDefaultTextSize;
        final ColorType mDefaultTextColour;
        final ColorType mDefaultContainerColour;
        final TextStyle.FontType mDefaultFontType;
    }

}

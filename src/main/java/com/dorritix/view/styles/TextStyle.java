package com.dorritix.view.styles;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A representation of how certain features of text should be defined.
 */
public final class TextStyle {

    /** The text colour */
    private final int mColour;

    /** The font size as an SP (scale-independent pixel, suitable for text) */
    private final float mSPSize;

    /** The font weight */
    private final FontType mFontType;

    /**
     * Creates an instance of a TextStyle.
     */
    public TextStyle(int color, float spSize, FontType fontType) {
        mColour = color;
        mSPSize = spSize;
        mFontType = fontType;
    }

    /**
     * Gets the colour associated with the text.
     * @return the text colour
     */
    public int getColor() {
        return mColour;
    }

    /**
     * Gets the font size associated with the text.
     * @return the font size as an SP
     */
    public float getSPSize() {
        return mSPSize;
    }

    /**
     * Gets the typeface associated with this text.
     */
    public Typeface getTypeface(Context context) {
        return mFontType.getFont(context);
    }

    /**
     * Applies this text style to a TextView.
     * @param view the target TextView
     */
    public void applyToTextView(TextView view) {
        view.setTypeface(mFontType.getFont(view.getContext()));
        // Given in SP, so the user's font-scale setting still applies.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, getSPSize());
        view.setTextColor(mColour);
    }

    /**
     * Keys match JSONThemeParser's constants, so update() can read this output. Colour is written
     * as an int and weight as the enum name. put throws JSONException if the size is NaN or
     * infinite.
     */
    void addToJSON(JSONObject output) throws JSONException {
        output.put(JSONThemeParser.FONT_SIZE, mSPSize);
        output.put(JSONThemeParser.FONT_COLOUR, mColour);
        output.put(JSONThemeParser.FONT_WEIGHT, mFontType.name());
    }

    /**
     * A type of font.
     */
    public enum FontType {
        /**
         * Each constant maps to one bundled font resource. The constant name is what addToJSON
         * writes.
         */
        LIGHT(R.font.roboto_light),
        REGULAR(R.font.roboto_regular),
        MEDIUM(R.font.roboto_medium),
        BOLD(R.font.roboto_bold);

        private final int mFontId;

        FontType(int fontId) {
            mFontId = fontId;
        }

        public Typeface getFont(Context context) {
            // Resources.getFont needs API 26 and throws Resources.NotFoundException if the font
            // resource is missing.
            return context.getResources().getFont(mFontId);
        }
    }
}

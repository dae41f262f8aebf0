package com.dorritix.view.styles;

import android.util.DisplayMetrics;
import android.util.TypedValue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How a container of text, such as a button, looks: its text, its colour and its paddings.
 */
public final class ContainerStyle {

    private final TextStyle mTextStyle;
    private final int mContainerColour;

    /** The paddings in dp, as the theme gives them */
    private final float mVerticalPadding;
    private final float mHorizontalPadding;

    public ContainerStyle(TextStyle textStyle, int containerColour, float verticalPadding, float horizontalPadding) {
        mTextStyle = textStyle;
        mContainerColour = containerColour;
        mVerticalPadding = verticalPadding;
        mHorizontalPadding = horizontalPadding;
    }

    public TextStyle getTextStyle() {
        return mTextStyle;
    }

    public int getContainerColor() {
        return mContainerColour;
    }

    /**
     * @return the vertical padding in pixels
     */
    public float getVerticalPadding(DisplayMetrics metrics) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mVerticalPadding, metrics);
    }

    /**
     * @return the horizontal padding in pixels
     */
    public float getHorizontalPadding(DisplayMetrics metrics) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mHorizontalPadding, metrics);
    }

    /**
     * Keys match JSONThemeParser's constants, as in TextStyle.addToJSON.
     */
    void addToJSON(JSONObject output) throws JSONException {
        mTextStyle.addToJSON(output);
        output.put(JSONThemeParser.CONTAINER_COLOUR, mContainerColour);
        output.put(JSONThemeParser.VPADDING_AMOUNT, mVerticalPadding);
        output.put(JSONThemeParser.HPADDING_AMOUNT, mHorizontalPadding);
    }
}

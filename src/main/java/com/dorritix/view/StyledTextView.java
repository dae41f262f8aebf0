/*
 * TextView whose look is set from the Theme on each handleThemeUpdate: first the base TextStyle
 * for a Theme.TextType, then optional colour, font and size overrides. These settings are held in
 * an immutable Parameters value. That value is either given directly or built from the textType
 * and override XML attributes when the view is inflated.
 */
package com.dorritix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.dorritix.internal.utils.EnumUtils;
import com.dorritix.view.styles.R;
import com.dorritix.view.styles.TextStyle;
import com.dorritix.view.styles.Theme;
import com.dorritix.view.styles.ThemeAwareObject;

import java.util.Arrays;

public class StyledTextView extends TextView implements ThemeAwareObject {
    private final Parameters mParameters;

    public StyledTextView(Context context, Parameters parameters) {
        this(context, null, 0, 0, parameters);
    }

    public StyledTextView(Context context) {
        this(context, (AttributeSet) null);
    }

    public StyledTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StyledTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public StyledTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // getParameters is static and runs as an argument, so attrs are read before the superclass
        // constructor runs.
        this(context, attrs,defStyleAttr,defStyleRes, getParameters(context, attrs));
    }

    public StyledTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, Parameters
            parameters) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mParameters = parameters;
    }

    private static Parameters getParameters(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.StyledTextView, 0, 0);
        int ordinal = typedArray.getInt(R.styleable.StyledTextView_textType, 0);
        // The overrides default to -1 when unset, while textType defaults to ordinal 0.
        int ordinalColour = typedArray.getInt(R.styleable.StyledTextView_overrideTextColor, -1);
        int ordinalFont = typedArray.getInt(R.styleable.StyledTextView_overrideFontWeight, -1);
        // getDimension returns pixels already converted from the XML unit; -1 marks an unset size.
        float size = typedArray.getDimension(R.styleable.StyledTextView_overrideTextSize, -1);
        typedArray.recycle();

        Theme.TextType myType = EnumUtils.fromOrdinal(Theme.TextType.class, ordinal, null);
        // A textType ordinal for which fromOrdinal gives null stops inflation with an exception
        // listing the valid types.
        if (myType == null) {
            throw new IllegalArgumentException(
                    "Invalid textType, no textType attribute set in the XML, please use one of the " + Arrays
                            .toString(Theme.TextType.values()));
        }
        Theme.ColorType myTextOverrideColour = EnumUtils
                .fromOrdinal(Theme.ColorType.class, ordinalColour, null);
        TextStyle.FontType myFont = EnumUtils.fromOrdinal(TextStyle.FontType.class, ordinalFont, null);
        // Any size of zero or below, including the -1 default, becomes null, meaning no size
        // override.
        return Parameters.ofType(myType).withColor(myTextOverrideColour).withSize(size > 0 ?
                size : null).withFont(myFont);
    }

    /**
     * Immutable settings: all fields are final and each with method returns a new copy with one
     * field replaced, so chaining never alters a shared instance.
     */
    public static class Parameters {
        private final Theme.TextType type;
        private final Theme.ColorType overrideColor;
        private final Float overrideSize;
        private final TextStyle.FontType overrideFont;

        private Parameters(Theme.TextType type, Theme.ColorType overrideColor, Float overrideSize, TextStyle.FontType
                overrideFont) {
            this.type = type;
            this.overrideColor = overrideColor;
            this.overrideSize = overrideSize;
            this.overrideFont = overrideFont;
        }

        public static Parameters ofType(Theme.TextType type) {
            return new Parameters(type, null, null, null);
        }

        public Parameters withColor(Theme.ColorType overrideColor) {
            return new Parameters(type, overrideColor, overrideSize, overrideFont);
        }

        public Parameters withSize(Float overrideSize) {
            return new Parameters(type, overrideColor, overrideSize, overrideFont);
        }

        public Parameters withFont(TextStyle.FontType overrideFont) {
            return new Parameters(type, overrideColor, overrideSize, overrideFont);
        }
    }

    @Override
    public void handleThemeUpdate(Theme theme) {
        // The base style goes first so that the overrides below take precedence over its colour,
        // font and size.
        theme.getTextStyle(mParameters.type).applyToTextView(this);
        if (mParameters.overrideColor != null) {
            setTextColor(theme.getColor(mParameters.overrideColor));
        }
        if (mParameters.overrideFont != null) {
            setTypeface(mParameters.overrideFont.getFont(getContext()));
        }
        if (mParameters.overrideSize != null) {
            // The stored size is already in pixels, so it is applied as PX; a 12dp attribute on a
            // density-2 screen arrives as 24 and is set as 24 px.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, mParameters.overrideSize);
        }
    }
}

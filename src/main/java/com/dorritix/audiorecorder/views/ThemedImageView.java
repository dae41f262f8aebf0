/*
 * Image view that tints its drawable with one colour from the app Theme, chosen by a colorType
 * attribute that is fixed at construction. A theme update resolves and stores that colour.
 * Changing the drawable, receiving a theme update or toggling theming each reapply the tint, and
 * disabling theming clears it. The stored colour stays 0 until the first theme update arrives.
 */
package com.dorritix.audiorecorder.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.dorritix.view.styles.R;
import com.dorritix.view.styles.Theme;
import com.dorritix.view.styles.ThemeAwareObject;

public class ThemedImageView extends ImageView implements ThemeAwareObject {

    private static final Theme.ColorType DEFAULT_TYPE = Theme.ColorType.ON_PRIMARY;
    private static final String TAG = ThemedImageView.class.getSimpleName();

    /**
     * Decided once from the XML attributes; it cannot change afterwards.
     */
    private final Theme.ColorType mColourType;
    /**
     * Colour resolved by the last handleThemeUpdate; 0 until the first one.
     */
    private int mCurrentColour;
    private boolean mThemingEnabled = true;

    public ThemedImageView(Context context) {
        this(context, null);
    }

    public ThemedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemedImageView(Context context, AttributeSet attrs,
                           int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every other constructor funnels here, so the colour type is always read from attrs, with
     * null giving the default.
     */
    public ThemedImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mColourType = getColourType(attrs);
    }

    /**
     * Reads the ColoredView colorType attribute as an ordinal of Theme.ColorType. Missing attrs, an
     * unset value (-1) or an out-of-range ordinal all give ON_PRIMARY.
     */
    private Theme.ColorType getColourType(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.ColoredView,
                    0,
                    0);

            int colourOrdinal = a.getInt(R.styleable.ColoredView_colorType, -1);
            a.recycle();
            if (colourOrdinal == -1) {
                return DEFAULT_TYPE;
            }

            try {
                // An ordinal past the end of values(), or a negative one other than -1, throws
                // ArrayIndexOutOfBoundsException. That is caught below and logged, and the default
                // is used.
                return Theme.ColorType.values()[colourOrdinal];
            } catch (Exception e) {
                Log.w(TAG, "Failed to get color type from: " + colourOrdinal, e);
            }
        }

        return DEFAULT_TYPE;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Super runs first so that getDrawable returns the new drawable when the tint is applied.
        super.setImageDrawable(drawable);

        updateDisplayColour();
    }

    @Override
    public void handleThemeUpdate(Theme theme) {
        // The colour is resolved once per theme update and then reused for any later drawable.
        mCurrentColour = theme.getColor(mColourType);

        updateDisplayColour();
    }

    public void setThemingEnabled(boolean enable) {
        mThemingEnabled = enable;

        updateDisplayColour();
    }

    /**
     * Tints the current drawable object itself. setTintList(null) removes any tint, and with no
     * drawable the call does nothing.
     */
    private void updateDisplayColour() {
        Drawable myDrawable = getDrawable();

        if (myDrawable != null) {
            if (mThemingEnabled) {
                myDrawable.setTint(mCurrentColour);
            } else {
                myDrawable.setTintList(null);
            }
        }
    }
}

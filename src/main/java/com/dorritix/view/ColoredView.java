/*
 * Plain view that draws nothing but a solid background colour taken from the Theme whenever
 * handleThemeUpdate runs. The colour type is fixed at construction. It is either passed in
 * directly or read from the colorType XML attribute, and it falls back to BACKGROUND when that
 * attribute is absent or invalid.
 */
package com.dorritix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.dorritix.view.styles.R;
import com.dorritix.view.styles.Theme;
import com.dorritix.view.styles.ThemeAwareObject;

/**
 * ColoredView simple View subclass with support for theming
 * The color is the Theme's colour for the given ColorType, BACKGROUND by default
 */
public class ColoredView extends View implements ThemeAwareObject {
    private static final String TAG = ColoredView.class.getSimpleName();

    private static final Theme.ColorType DEFAULT_TYPE = Theme.ColorType.BACKGROUND;

    private final Theme.ColorType mBackgroundType;

    /**
     * Programmatic constructor; no attributes are read, so backgroundType is used exactly as
     * given.
     */
    public ColoredView(Context context, Theme.ColorType backgroundType) {
        super(context);
        this.mBackgroundType = backgroundType;
    }

    public ColoredView(Context context) {
        this(context, (AttributeSet) null);
    }

    public ColoredView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColoredView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBackgroundType = getBackgroundType(attrs);
    }

    private Theme.ColorType getBackgroundType(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.ColoredView, 0, 0);
            // -1 marks an unset attribute; any other value is treated as an ordinal into
            // Theme.ColorType.
            int colourOrdinal = typedArray.getInt(R.styleable.ColoredView_colorType, -1);
            typedArray.recycle();
            if (colourOrdinal == -1) {
                return DEFAULT_TYPE;
            }
            try {
                // An ordinal outside the enum, say 99, throws an index exception here, which is
                // logged before falling through to DEFAULT_TYPE.
                return Theme.ColorType.values()[colourOrdinal];
            } catch (Exception e) {
                Log.w(TAG, "Failed to get color type from: " + colourOrdinal, e);
            }
        }
        return DEFAULT_TYPE;
    }

    @Override
    public void handleThemeUpdate(Theme theme) {
        setBackgroundColor(theme.getColor(mBackgroundType));
    }
}

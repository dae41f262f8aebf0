package com.dorritix.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dorritix.view.styles.Theme;

/**
 * Text button that differs only in using the TEXT_BUTTON_LARGE container style on theme updates.
 */
public class LargeTextButton extends TextButton {
    public LargeTextButton(Context context) {
        super(context);
    }

    public LargeTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LargeTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void handleThemeUpdate(Theme theme) {
        applyStyleFromTheme(Theme.ContainerType.TEXT_BUTTON_LARGE, theme);
    }
}

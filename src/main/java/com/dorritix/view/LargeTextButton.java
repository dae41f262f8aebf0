/*
 * TextButton variant that always styles itself from the TEXT_BUTTON_LARGE container style.
 */
package com.dorritix.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dorritix.view.styles.Theme;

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

    /**
     * Ignores the myType argument, so every caller, including TextButton's theme handling, gets
     * the large text button style.
     */
    @Override
    protected void applyStyleFromTheme(Theme.ContainerType myType, Theme theme) {
        // TextButton.handleThemeUpdate calls this, then applies overrideTextColor as usual.
        super.applyStyleFromTheme(Theme.ContainerType.TEXT_BUTTON_LARGE, theme);
    }
}

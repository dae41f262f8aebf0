package com.dorritix.view.styles;

/**
 * Something that restyles itself when the theme changes.
 */
public interface ThemeAwareObject {
    void handleThemeUpdate(Theme theme);
}

/*
 * Ties a Drawable to one theme colour type and recolours it each time a theme update arrives
 * through handleThemeUpdate. The constructor registers the object with the ThemeRegistrar
 * singleton when one exists, so callers make no separate registration call.
 */
package com.dorritix.internal.utils.android;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.dorritix.view.styles.Theme;
import com.dorritix.view.styles.ThemeAwareObject;
import com.dorritix.view.styles.ThemeRegistrar;

public class DrawableColourController implements ThemeAwareObject {

    private final Drawable mWrappedDrawable;
    private final Theme.ColorType mColorType;

    public DrawableColourController(final int resId, final Context context, Theme.ColorType colorType) {
        this(context.getDrawable(resId), colorType);
    }

    public DrawableColourController(final Drawable wrappable, Theme.ColorType colorType) {
        mWrappedDrawable = wrappable;
        mColorType = colorType;

        // Registration comes after the field assignments because handleThemeUpdate reads both
        // fields.
        register();
    }

    private void register() {
        final ThemeRegistrar registrar = ThemeRegistrar.getInstance();
        // Without a registrar instance, nothing recolours the drawable.
        if(registrar != null) {
            registrar.ensureObjectRegistered(this);
        }
    }

    public Drawable getDrawable() {
        return mWrappedDrawable;
    }

    @Override
    public void handleThemeUpdate(Theme theme) {
        Theme.applyColor(theme.getColor(mColorType), mWrappedDrawable);
    }
}

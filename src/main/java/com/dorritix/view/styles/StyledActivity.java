package com.dorritix.view.styles;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dorritix.internal.utils.ColorUtils;
import com.dorritix.internal.utils.LazyInit;

import java.util.Objects;

/**
 * Registers itself for theme updates and hands out a wrapped LayoutInflater, so inflated views are
 * registered too.
 */
public class StyledActivity
extends Activity
implements ThemeAwareObject {

    /**
     * getApplication() is only set once the activity is attached, so the registrar is created on
     * first use in onCreate, not during field setup.
     */
    protected final LazyInit<ThemeRegistrar> mThemeRegistrar =
            new LazyInit<>(() -> ThemeRegistrar.createInstance(getApplication()));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mThemeRegistrar.get().ensureObjectRegisteredLater(this);
    }

    @Override
    public Object getSystemService(String name) {
        // Whatever the platform returns is handed on, null included; only the LayoutInflater is
        // wrapped.
        return getOrWrapSystemService(this, super.getSystemService(name));
    }

    @SuppressWarnings("ConstantConditions")
    public static Object getOrWrapSystemService(Context context, Object systemService) {
        if (systemService instanceof LayoutInflater) {
            // Needs the registrar to exist already, as StyledApplication creates it in onCreate.
            // An activity's lazy creation may come too late for an early inflater request.
            ThemeRegistrar themeRegistrar = Objects.requireNonNull(ThemeRegistrar.getInstance(),
                    "The ThemeRegistrar was not created in time for a getSystemService call. Are you using a StyledApplication?");
            // Each call returns a new wrapper around the service just fetched.
            return new RegisteringLayoutInflaterWrapper(context, (LayoutInflater) systemService, themeRegistrar);
        }

        return systemService;
    }

    @Override
    public void handleThemeUpdate(Theme theme) {
        // update the background
        getWindow().getDecorView().getRootView().setBackgroundColor(
                theme.getColor(Theme.ColorType.BACKGROUND));

        // update the status bar colors
        updateStatusBarColors(theme);
    }

    protected void updateStatusBarColors(Theme theme) {
        // update the status bar
        Window window = getWindow();
        View decorView = window.getDecorView();

        // get the background colour on which the status bar will be rendered
        int colourOnBackground = theme.getColor(Theme.ColorType.BACKGROUND);

        // force the window to be drawn with a custom status bar color
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // update the status bar to match the current background colour
        window.setStatusBarColor(colourOnBackground);

        // Starts from the current flags and changes only the light-status-bar bit, so other system
        // UI flags are kept.
        int systemUiFlags = decorView.getSystemUiVisibility();
        // update the status bar icons to be visible
        switch (ColorUtils.contrastColour(colourOnBackground)) {
            case DARK:
                // status bar icons should be DARK
                systemUiFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                break;
            case LIGHT:
                // status bar icons should be LIGHT
                systemUiFlags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                break;
        }

        decorView.setSystemUiVisibility(systemUiFlags);
    }
}

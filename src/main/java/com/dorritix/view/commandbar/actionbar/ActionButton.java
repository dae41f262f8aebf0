package com.dorritix.view.commandbar.actionbar;

import android.content.Context;
import android.util.AttributeSet;

import com.dorritix.view.ContainedButton;
import com.dorritix.view.styles.Theme;

/**
 * The ActionButton is a type of view that describes an entry point into performing
 * an action.  When you require user interaction, an ActionButton element can help
 * a user traverse the application structure.
 */
public class ActionButton extends ContainedButton {
    /**
     * The background colour to apply for the active colour
     */
    private int mBackgroundActiveColour = 0;

    /**
     * The background colour to apply for the inactive colour
     */
    private int mBackgroundInactiveColour = 0;

    /**
     * Flag to indicate whether or not this ActionButton is the last interacted upon.
     */
    private boolean mIsActive = false;

    public ActionButton(Context context){
        this(context, null);
    }
    public ActionButton(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public ActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Corners start off; ActionBar rounds only the first and last button.
        setCorneredLeft(false);
        setCorneredRight(false);
    }

    /**
     * Sets the whether or not the Action Button is to be identified as an active item and cause
     * the item to become highlighted
     * @param isActive Set to true if the action button is an active one
     */
    public void setActive(boolean isActive) {
        mIsActive = isActive;
        updateBackgroundColour();
    }

    @Override
    public void handleThemeUpdate(Theme theme) {
        // The superclass styling is applied first, so the background set below overrides it.
        super.handleThemeUpdate(theme);

        // Both colours stay 0 until a theme arrives, so setActive before any theme update applies
        // colour 0.
        mBackgroundActiveColour = theme.getColor(Theme.ColorType.SECONDARY_ACTIVE);
        mBackgroundInactiveColour = theme.getContainerStyle(Theme.ContainerType.CONTAINED_BUTTON).getContainerColor();
        updateBackgroundColour();
    }

    private void updateBackgroundColour() {
        setBackgroundColour(mIsActive ? mBackgroundActiveColour : mBackgroundInactiveColour);
    }
}

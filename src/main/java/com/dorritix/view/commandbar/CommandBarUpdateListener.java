package com.dorritix.view.commandbar;

public interface CommandBarUpdateListener {

    /**
     * Called when the visibility of the more options button changes
     *
     * @param newVisibility The new visibility value of the more options button
     */
    void onMoreOptionsVisibilityChange(boolean newVisibility);

    /**
     * Called when whether the more options menu is open changes
     *
     * @param expanded Whether the more options menu is open
     */
    void onMoreOptionsExpandedChange(boolean expanded);
}

package com.dorritix.views.listcontrol.util;

/**
 * Tells the list's items how far the centred item may move down: the room taken by the list's
 * large command and state labels.
 */
public interface HeightHelper {

    /**
     * @return the height in px
     */
    int getHeight();
}

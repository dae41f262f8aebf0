package com.dorritix.views.listcontrol.animators;

import android.widget.ImageView;
import android.widget.TextView;

import com.dorritix.views.listcontrol.ViewHolder;

/**
 * Animates an item of a HorizontalListView as it nears the centre of the list.
 *
 * @param <T> the ViewHolder of the animated items
 */
public interface ContainerViewAnimator<T extends ViewHolder> {

    /**
     * Applies the animation for the given distance to the centre.
     *
     * @param percent   from 0 (at the edge of the centre range) to 1 (centred)
     * @param original  the holder of the item's own view
     * @param command   the item's small command label
     * @param state     the item's small state label
     * @param arrow     the item's more-options arrow
     * @param topHeight how far the item may move down, in px
     */
    void onAnimatePercent(float percent, T original, TextView command, TextView state, ImageView arrow,
                          int topHeight);

    /**
     * Puts every view of the item back at rest.
     *
     * @param original the holder of the item's own view
     * @param command  the item's small command label
     * @param state    the item's small state label
     * @param arrow    the item's more-options arrow
     */
    void onResetAnimation(T original, TextView command, TextView state, ImageView arrow);

    /**
     * @return the extra width of the centred item as a fraction of its width, 0 for none
     */
    float getMiddleGrowth();
}

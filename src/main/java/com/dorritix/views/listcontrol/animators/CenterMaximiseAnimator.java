package com.dorritix.views.listcontrol.animators;

import android.widget.ImageView;
import android.widget.TextView;

import com.dorritix.views.listcontrol.ViewHolder;

/**
 * Grows the centred item by its middle growth; the list shifts the neighbours out of its way.
 *
 * @param <T> the ViewHolder of the animated items
 */
public class CenterMaximiseAnimator<T extends ViewHolder> implements ContainerViewAnimator<T> {

    /**
     * The centred item is this fraction wider (and higher) than at rest.
     */
    private static final float MIDDLE_GROWTH = 0.3f;

    @Override
    public void onAnimatePercent(float percent, T original, TextView command, TextView state, ImageView arrow,
                                 int topHeight) {
        final float scale = 1f + (MIDDLE_GROWTH * percent);
        original.itemView.setScaleX(scale);
        original.itemView.setScaleY(scale);
    }

    @Override
    public void onResetAnimation(T original, TextView command, TextView state, ImageView arrow) {
        original.itemView.setScaleX(1f);
        original.itemView.setScaleY(1f);
    }

    @Override
    public float getMiddleGrowth() {
        return MIDDLE_GROWTH;
    }
}

package com.dorritix.views.listcontrol.animators;

import android.widget.ImageView;
import android.widget.TextView;

import com.dorritix.views.listcontrol.ViewHolder;

/**
 * Drops the centred item by the top height while its own command, state and arrow fade out,
 * giving way to the list's large labels. The item does not grow.
 *
 * @param <T> the ViewHolder of the animated items
 */
public class DropDownAnimator<T extends ViewHolder> implements ContainerViewAnimator<T> {

    @Override
    public void onAnimatePercent(float percent, T original, TextView command, TextView state, ImageView arrow,
                                 int topHeight) {
        original.itemView.setTranslationY(percent * topHeight);

        final float alpha = 1f - percent;
        command.setAlpha(alpha);
        state.setAlpha(alpha);
        arrow.setAlpha(alpha);
    }

    @Override
    public void onResetAnimation(T original, TextView command, TextView state, ImageView arrow) {
        original.itemView.setTranslationY(0f);
        command.setAlpha(1f);
        state.setAlpha(1f);
        arrow.setAlpha(1f);
    }

    @Override
    public float getMiddleGrowth() {
        return 0f;
    }
}

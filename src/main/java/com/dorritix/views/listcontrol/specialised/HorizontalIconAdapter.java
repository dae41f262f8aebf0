/*
 * Supplies a horizontal list with icon items. Each view holder is inflated from the icon layout,
 * and at bind time the subclass's getIcon gives the drawable for that position, which the holder
 * then shows.
 */
package com.dorritix.views.listcontrol.specialised;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.dorritix.views.listcontrol.HorizontalListAdapter;
import com.dorritix.views.listcontrol.R;
import com.dorritix.views.listcontrol.animators.ContainerViewAnimator;

import java.util.Objects;

public abstract class HorizontalIconAdapter extends HorizontalListAdapter<IconViewHolder> {

    public HorizontalIconAdapter(Context context) {
        super(context);
    }

    public HorizontalIconAdapter(Context context, ContainerViewAnimator<IconViewHolder> animation) {
        super(context, animation);
    }

    @Override
    public IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot leaves attaching the view to the list, while inflating
        // against parent still applies its layout parameters.
        View v = getLayoutInflater().inflate(R.layout.icon_view, parent, false);

        return new IconViewHolder(v);
    }

    @Override
    public void onBindViewHolder(IconViewHolder holder, int position) {
        // A null icon fails at once with a NullPointerException that names the position, instead
        // of binding no image.
        Drawable image = Objects.requireNonNull(getIcon(position),
                "getIcon() returned null for position: " + position);
        holder.setImage(image);
    }

    /**
     * @return The {@link Drawable} icon for this item (to be displayed by the view holder).
     */
    public abstract Drawable getIcon(int position);
}

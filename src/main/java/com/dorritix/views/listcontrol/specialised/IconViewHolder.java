/*
 * Holds the image view of an icon item and tints it to match the theme. On construction it
 * registers itself with the theme registrar, if one exists, so later theme updates recolour the
 * image.
 */
package com.dorritix.views.listcontrol.specialised;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.dorritix.view.styles.Theme;
import com.dorritix.view.styles.ThemeAwareObject;
import com.dorritix.view.styles.ThemeRegistrar;
import com.dorritix.views.listcontrol.R;
import com.dorritix.views.listcontrol.ViewHolder;

public class IconViewHolder extends ViewHolder implements ThemeAwareObject {
    private final ImageView mImage;

    public IconViewHolder(View itemView) {
        super(itemView);
        mImage = itemView.findViewById(R.id.image);

        // With no registrar instance, registration is skipped and this holder only gets tinted if
        // handleThemeUpdate is called some other way.
        if (ThemeRegistrar.getInstance() != null) {
            ThemeRegistrar.getInstance().ensureObjectRegistered(this);
        }
    }

    public void setImage(Drawable image) {
        mImage.setImageDrawable(image);
    }

    @Override
    public void handleThemeUpdate(Theme theme) {
        // Tints the whole drawable with the theme's on-background colour.
        int colourOnBackground = theme.getColor(Theme.ColorType.ON_BACKGROUND);
        mImage.setColorFilter(colourOnBackground);
    }
}

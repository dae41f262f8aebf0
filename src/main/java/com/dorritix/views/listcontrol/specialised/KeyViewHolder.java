/*
 * Shows one key either as a text character or as a replacement drawable, making one of the two
 * views visible and hiding the other. It also records the bound character, which the key adapter
 * reads to unmap a recycled holder. It registers with the theme registrar when one exists, and a
 * theme update tints both views with the same colour.
 */
package com.dorritix.views.listcontrol.specialised;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorritix.view.styles.Theme;
import com.dorritix.view.styles.ThemeAwareObject;
import com.dorritix.view.styles.ThemeRegistrar;
import com.dorritix.views.listcontrol.R;
import com.dorritix.views.listcontrol.ViewHolder;

public class KeyViewHolder extends ViewHolder implements ThemeAwareObject {
    private Character mCharacter;
    private ImageView mImage;
    private final TextView mCharView;

    public KeyViewHolder(View itemView) {
        super(itemView);
        mImage = itemView.findViewById(R.id.image);
        mCharView = itemView.findViewById(R.id.character);

        if (ThemeRegistrar.getInstance() != null) {
            ThemeRegistrar.getInstance().ensureObjectRegistered(this);
        }
    }

    public Character getCharacter() {
        return mCharacter;
    }

    public void setCharacter(Character character) {
        // Both setters record the character, so getCharacter reports the bound key whichever way
        // it is displayed.
        mCharacter = character;
        // INVISIBLE rather than GONE keeps the hidden view in layout, so switching between text
        // and drawable does not reflow the key.
        mImage.setVisibility(View.INVISIBLE);
        mCharView.setText(String.valueOf(character));
        mCharView.setVisibility(View.VISIBLE);
    }

    public void setCharacterDrawable(Character character, Drawable image) {
        mCharacter = character;
        mCharView.setVisibility(View.INVISIBLE);
        mImage.setImageDrawable(image);
        mImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void handleThemeUpdate(Theme theme) {
        int colourOnBackground = theme.getColor(Theme.ColorType.ON_BACKGROUND);
        mImage.setColorFilter(colourOnBackground);
        mCharView.setTextColor(colourOnBackground);
    }
}

/*
 * Holds either one item view of a list or an empty spacer, and restyles it from the current Theme.
 * Item holders look up a command text, a state text and an arrow, and hand per-frame transforms to
 * an optional ContainerViewAnimator. The static helpers turn an item's distance from the list
 * centre into a fraction, which setMiddleTransformPercent clamps and passes on. reset undoes the
 * transform only if one was applied.
 */
package com.dorritix.views.listcontrol;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorritix.view.styles.ContainerStyle;
import com.dorritix.view.styles.TextStyle;
import com.dorritix.view.styles.Theme;
import com.dorritix.view.styles.ThemeAwareObject;
import com.dorritix.view.styles.ThemeRegistrar;
import com.dorritix.views.listcontrol.animators.ContainerViewAnimator;
import com.dorritix.views.listcontrol.util.HeightHelper;

public class ContainerViewHolder<T extends ViewHolder> extends RecyclerView.ViewHolder implements ThemeAwareObject {

    private boolean isChanged = false;
    private final HeightHelper mTopHelper;

    final boolean isSpace;
    final T original;
    final TextView command;
    final TextView state;

    private final ImageView mArrow;
    ContainerViewAnimator<T> animation = null;

    /**
     * Spacers have no child views and no height helper, so the transform, reset and theme methods
     * change nothing for them.
     */
    ContainerViewHolder(View space) {
        super(space);
        isSpace = true;
        original = null;
        command = null;
        state = null;
        mArrow = null;
        mTopHelper = null;

        ifStyleableRegister();
    }

    ContainerViewHolder(View view, T origin, HeightHelper topHelper) {
        super(view);
        isSpace = false;
        original = origin;
        command = view.findViewById(R.id.text_command);
        state = view.findViewById(R.id.text_state);
        mArrow = view.findViewById(R.id.arrow_down);
        mTopHelper = topHelper;

        // Registration runs last because ensureObjectRegistered calls handleThemeUpdate at once,
        // and that needs the view fields already assigned. If no registrar has been created yet,
        // the holder stays unstyled.
        ifStyleableRegister();
    }

    private void ifStyleableRegister() {
        ThemeRegistrar registrar = ThemeRegistrar.getInstance();
        if (registrar != null) {
            registrar.ensureObjectRegistered(this);
        }
    }

    /**
     * Method for setting the percentage of transformation if middle item and panning.
     * <p>Percent from 0.0 - 1.0</p>
     *
     * @param percent Percentage aka (0,1)
     */
    void setMiddleTransformPercent(float percent) {
        if(isSpace) {
            return;
        }

        // The flag is set even when there is no animator. Values are then clamped, so 1.4 becomes
        // 1 and -0.2 becomes 0.
        isChanged = true;
        if (percent < 0) {
            percent = 0;
        }

        if (percent > 1) {
            percent = 1;
        }

        if(animation != null) {
            animation.onAnimatePercent(percent, original, command, state, mArrow, mTopHelper.getHeight());
        }
    }

    /**
     * If value changed, resets item to default.
     *
     * @see #isChanged
     */
    void reset() {
        if (!isChanged) return;
        isChanged = false;

        if(animation != null) {
            animation.onResetAnimation(original, command, state, mArrow);
        }
    }

    void makeVisible() {
        itemView.setVisibility(View.VISIBLE);
    }

    void makeInvisible() {
        itemView.setVisibility(View.INVISIBLE);
    }

    /**
     * Calculates the horizontal offset from the screen to the middle of the item.
     *
     * @param view             subViewHolder
     * @param listVisibleWidth width of the list (RecyclerView)
     * @return offset
     */
    public static float getMiddleTransformDiff(View view, float listVisibleWidth) {
        // Example: a list width of 1000 and a view at x 300 with width 200 give a centre of 500
        // and an item centre of 400, so the distance is 100.
        float center = listVisibleWidth / 2;
        float itemCenterX = view.getX() + (view.getWidth() / 2f);
        return Math.abs(center - itemCenterX);
    }

    /**
     * Calculates the middle transform value.
     *
     * @param offset offset
     * @param centerRange range from the center to take the middle transform
     * @return percent / scale
     */
    public static float getMiddleTransformPercent(float offset, float centerRange) {
        // Example: an offset of 100 within a range of 250 gives (250 - 100) / 250 = 0.6. An offset
        // beyond the range gives a negative value, which setMiddleTransformPercent clamps to 0.
        return (centerRange - offset) / centerRange;
    }

    @Override
    public void handleThemeUpdate(Theme theme) {

        if(command != null) {
            ContainerStyle style = theme.getContainerStyle(Theme.ContainerType.TEXT_BUTTON);
            // The command takes the text style of the TEXT_BUTTON container, then is forced to
            // capitals whatever that style says.
            style.getTextStyle().applyToTextView(command);
            command.setAllCaps(true);
        }

        if(state != null){
            theme.getTextStyle(Theme.TextType.CAPTION).applyToTextView(state);
            // The typeface is set after the CAPTION style is applied, so the regular font replaces
            // the caption's font type.
            state.setTypeface(TextStyle.FontType.REGULAR.getFont(state.getContext()));
        }

        if(mArrow != null) {
            int colour = theme.getColor(Theme.ColorType.SECONDARY_ACTIVE);
            mArrow.setColorFilter(colour);
        }
    }

    public void setShowArrow(int visible) {
        // Only valid on item holders, because mArrow is null on a spacer.
        mArrow.setVisibility(visible);
    }

    public boolean isArrowVisible(){
        return mArrow.getVisibility() == View.VISIBLE;
    }
}

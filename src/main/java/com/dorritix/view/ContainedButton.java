/*
 * Compound button built by inflating a layout into this LinearLayout: its first child is a
 * background container holding an icon and a text view. Only the text view takes clicks, enabled
 * state and the voice-command description. Corner flags choose the background drawable, and theme
 * colours are kept in fields so that redrawing the background or icon reapplies them. Theme
 * updates style the container, text, icon tint and padding, with subclasses free to pass another
 * container type through applyStyleFromTheme.
 */
package com.dorritix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorritix.internal.utils.Functional;
import com.dorritix.view.styles.ContainerStyle;
import com.dorritix.view.styles.R;
import com.dorritix.view.styles.TextStyle;
import com.dorritix.view.styles.Theme;
import com.dorritix.view.styles.ThemeAwareObject;

import java.util.Objects;

public class ContainedButton extends LinearLayout implements ThemeAwareObject {

    private final TextView mText;
    private ImageView mIcon;
    private final ViewGroup mBackground;
    /**
     * Same object as mText; every click, enable change and callOnClick goes through this view
     * rather than through the layout itself.
     */
    private final View mClickable;
    private View.OnClickListener mClickListener;

    private boolean mIsLeftCornered = true;
    private boolean mIsRightCornered = true;

    /**
     * Zero until a theme is applied; updateBackground and updateForegroundIcon reuse these stored
     * values.
     */
    private int mBackgroundColour = 0;
    private int mForegroundColour = 0;

    public ContainedButton(Context context) {
        this(context, null);
    }

    public ContainedButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContainedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(getContext()).inflate(R.layout.icon_text_button, this);

        mText = findViewById(R.id.text_display);
        mClickable = mText; // The TextView receives the clicks

        mIcon = Objects.requireNonNull(findViewById(R.id.imageView));
        mBackground = (ViewGroup) getChildAt(0);

        if (attrs != null) {
            // The indexes read below (0 enabled, 1 src, 2 text) follow the order of this array.
            int[] fromTheme = {android.R.attr.enabled, android.R.attr.src, android.R.attr.text};
            TypedArray attributes = getContext().obtainStyledAttributes(attrs, fromTheme);

            CharSequence text = attributes.getText(2);
            Drawable icon = attributes.getDrawable(1);

            setEnabled(attributes.getBoolean(0, true));

            attributes.recycle();

            Functional.runIfParameterNotNull(mText::setText, text);
            Functional.runIfParameterNotNull(mIcon::setImageDrawable, icon);
        }

        updateBackground();
        updateForegroundIcon();

        // Hands over whatever listener is already stored in mClickListener, or null if none was
        // set yet.
        mClickable.setOnClickListener(mClickListener);
    }

    @Override
    public boolean callOnClick() {
        return mClickable.callOnClick();
    }

    public String getText() {
        return mText.getText().toString();
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        this.mClickListener = l;
        // Guards calls made before the constructor has assigned mClickable; the listener is still
        // kept in mClickListener and reapplied at the end of the constructor.
        if (mClickable != null) {
            mClickable.setOnClickListener(l);
        }
    }

    /**
     * Sets the click action for this button, will implicitly replace any existing click listeners
     * @param listenerCode Code to run when the button is clicked
     */
    public void setClickAction(Runnable listenerCode) {
        setOnClickListener((View v) -> listenerCode.run());
    }

    public void setText(int textResource) {
        String text = getContext().getString(textResource);
        setText(text);
    }

    public void setText(String text) {
        mText.setText(text);
    }

    public void setIcon(int drawableResource) {
        setIcon(getContext().getDrawable(drawableResource));
    }

    public void setIcon(Drawable drawable) {
        Functional.runIfParameterNotNull(iconView -> iconView.setImageDrawable(drawable), mIcon);
        updateForegroundIcon();
    }

    public void setCorneredLeft(boolean isCornered) {
        mIsLeftCornered = isCornered;
        updateBackground();
    }

    public void setCorneredRight(boolean isCornered) {
        mIsRightCornered = isCornered;
        updateBackground();
    }

    @Override
    public void setEnabled(boolean enable) {
        mClickable.setEnabled(enable);
        super.setEnabled(enable);
    }

    public void removeIcon() {
        // Afterwards mIcon is null, so updateForegroundIcon skips tinting; the icon view is
        // detached from the container.
        mBackground.removeView(mIcon);
        mIcon = null;
    }

    private void updateBackground() {
        // The two flags pick one of four shapes, for example left true and right false gives
        // button_left; the stored colour is then reapplied because the new drawable replaces the
        // coloured one.
        int backgroundId;
        //Determine the background to use
        if (mIsLeftCornered && mIsRightCornered) {
            backgroundId = R.drawable.button_only;
        } else if (mIsLeftCornered) {
            backgroundId = R.drawable.button_left;
        } else if (mIsRightCornered) {
            backgroundId = R.drawable.button_right;
        } else {
            backgroundId = R.drawable.button_rectangle;
        }

        //Set it as the background drawable
        mBackground.setBackground(getContext().getDrawable(backgroundId));
        //Color it
        Theme.applyBackgroundColor(mBackgroundColour, mBackground);
    }

    private void updateForegroundIcon() {
        if (mIcon != null) {
            // SRC_ATOP keeps the icon's shape and fills its pixels with the foreground (text)
            // colour.
            mIcon.setColorFilter(mForegroundColour, PorterDuff.Mode.SRC_ATOP);
            mIcon.invalidate();
        }
    }

    protected void applyStyleFromTheme(Theme.ContainerType myType, Theme theme) {
        ContainerStyle myStyle = theme.getContainerStyle(myType);

        mBackgroundColour = myStyle.getContainerColor();

        Theme.applyBackgroundColor(mBackgroundColour, mBackground);

        TextStyle textStyle = myStyle.getTextStyle();

        mForegroundColour = textStyle.getColor();

        textStyle.applyToTextView(mText);

        updateForegroundIcon();

        //Change padding, need to make sure we don't pad the icon as well
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Padding is cast to whole pixels by truncation, so 12.7 becomes 12.
        int verticalPadding = (int) myStyle.getVerticalPadding(metrics);
        int horizontalPadding = (int) myStyle.getHorizontalPadding(metrics);

        // Horizontal padding goes on the container and vertical padding only on the text, so the
        // icon beside it gets no vertical padding.
        mBackground.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        mText.setPadding(0, verticalPadding, 0, verticalPadding);
    }

    @Override
    public void handleThemeUpdate(Theme theme) {
        applyStyleFromTheme(Theme.ContainerType.CONTAINED_BUTTON, theme);
    }

    public void setClickableVoiceCommand(String novaCommand) {
        // The description is the fixed tokens hf_no_number and hf_commands: joined by a pipe, with
        // the given command appended.
        mClickable.setContentDescription("hf_no_number" + "|" + "hf_commands:" + novaCommand);
    }

    protected void setBackgroundColour(int color) {
        // Tints only the current background drawable; mBackgroundColour is unchanged, so the next
        // updateBackground, such as after a corner change, reapplies the theme colour.
        Theme.applyColor(color, mBackground.getBackground());
    }

    public void setHideHFNumbers(boolean shouldHide) {
        if(shouldHide) {
            // Sets the description on the outer layout, whereas setClickableVoiceCommand writes to
            // the text view.
            setContentDescription("hf_no_number");
        } else {
            setContentDescription("");
        }
    }
}

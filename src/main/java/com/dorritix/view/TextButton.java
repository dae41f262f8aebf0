package com.dorritix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dorritix.internal.utils.EnumUtils;
import com.dorritix.view.styles.ContainerStyle;
import com.dorritix.view.styles.R;
import com.dorritix.view.styles.TextStyle;
import com.dorritix.view.styles.Theme;
import com.dorritix.view.styles.ThemeAwareObject;

/**
 * A widget which is very like a button, but is rendered as text.
 */
public class TextButton extends TextView implements ThemeAwareObject {

	private final Theme.ColorType mOverrideColour;

	public TextButton(Context context) {
		this(context, null);
	}

	public TextButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TextButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setAllCaps(true);
		mOverrideColour = getOverrideColour(attrs);
	}

	private Theme.ColorType getOverrideColour(AttributeSet attrs) {
		TypedArray a = getContext().getTheme().obtainStyledAttributes(
				attrs, R.styleable.TextButton, 0, 0
		);

		final int result = a.getInt(R.styleable.TextButton_overrideTextColor, -1);
		a.recycle();
		return EnumUtils.fromOrdinal(Theme.ColorType.class, result);
	}

	/**
	 * Apply a style from the currently active theme to the view.
	 *
	 * @param myType   The type that this object should be styled as
	 * @param theme The currently active theme
	 */
	protected void applyStyleFromTheme(Theme.ContainerType myType, Theme theme) {
		ContainerStyle myStyle = theme.getContainerStyle(myType);
		final int backgroundColour = myStyle.getContainerColor();
		setBackgroundColor(backgroundColour);

		TextStyle textStyle = myStyle.getTextStyle();
		textStyle.applyToTextView(this);
	}

	@Override
	public void handleThemeUpdate(Theme theme) {
		applyStyleFromTheme(Theme.ContainerType.TEXT_BUTTON, theme);
		if (mOverrideColour != null) {
			setTextColor(theme.getColor(mOverrideColour));
		}
	}
}

package com.dorritix.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorritix.view.styles.R;
import com.dorritix.view.styles.Theme;
import com.dorritix.view.styles.ThemeAwareObject;
import com.dorritix.view.styles.ThemeRegistrar;

import java.util.function.BiConsumer;

/**
 * Dialog built from a BuilderBase, where every part left null is hidden, and whose window
 * background follows the theme.
 */
public class AlertDialog extends Dialog implements ThemeAwareObject {

    /**
     * Builder class for constructing AlertDialog objects.
     * <p>
     * This class allows for fluent chaining of methods to get the correct AlertDialog.
     */
    public static class BuilderBase<T extends BuilderBase<T>> {
        final Context mContext;
        /**
         * A null title, icon, message or button text hides the matching view.
         */
        CharSequence mTitle = null;
        Drawable mIcon = null;
        CharSequence mMessage = null;
        boolean mCancelable = true;
        CharSequence mNegativeText = null;
        OnClickListener mNegativeListener = null;
        CharSequence mNeutralText = null;
        OnClickListener mNeutralListener = null;
        CharSequence mPositiveText = null;
        OnClickListener mPositiveListener = null;

        /**
         * Builder constructor.
         *
         * @param context Context used to build the dialog.
         */
        BuilderBase(Context context) {
            this.mContext = context;
        }

        /**
         * Set the title text on the AlertDialog.
         *
         * @param title Text to provide the AlertDialog title.
         * @return Builder object.
         */
        public T setTitle(CharSequence title) {
            this.mTitle = title;
            // This unchecked cast holds only while T is the concrete builder class itself.
            return (T) this;
        }

        /**
         * Set the title text on the AlertDialog using a string resource id.
         *
         * @param id Resource id referencing the Text to provide the AlertDialog title.
         * @return Builder object.
         */
        public T setTitle(int id) {
            // The resource is resolved now, with the builder's context, not when the dialog is
            // shown.
            this.mTitle = mContext.getString(id);
            return (T) this;
        }

        /**
         * Set the icon for the AlertDialog.
         *
         * @param icon Drawable icon to display.
         * @return Builder object.
         */
        public T setIcon(Drawable icon) {
            this.mIcon = icon;
            return (T) this;
        }

        /**
         * Set the icon for the AlertDialog.
         *
         * @param id Resource identifier of drawable icon to display.
         * @return Builder object.
         */
        public T setIcon(int id) {
            this.mIcon = mContext.getDrawable(id);
            return (T) this;
        }

        /**
         * Set the AlertDialog message text.
         *
         * @param message Text message to display.
         * @return Builder object.
         */
        public T setMessage(CharSequence message) {
            this.mMessage = message;
            return (T) this;
        }

        /**
         * Set the AlertDialog message text using a string resource id.
         *
         * @param id Resource identifier of the resource string.
         * @return Builder object.
         */
        public T setMessage(int id) {
            this.mMessage = mContext.getString(id);
            return (T) this;
        }

        /**
         * args fill the format placeholders in the string resource.
         */
        public T setMessage(int id, Object... args) {
            this.mMessage = mContext.getString(id, args);
            return (T) this;
        }

        /**
         * Set whether the dialog is cancelable.
         *
         * @param cancelable Whether the dialog should be cancelable.
         * @return Builder object.
         */

        public T setCancelable(boolean cancelable) {
            this.mCancelable = cancelable;
            return (T) this;
        }

        /**
         * Set a click listener for a button, to display a negative option.
         *
         * @param text     The text to display for the Negative action.
         * @param listener The OnClickListener for the the Negative action.
         * @return Builder object.
         */
        public T setNegativeButton(CharSequence text, OnClickListener listener) {
            this.mNegativeText = text;
            this.mNegativeListener = listener;
            return (T) this;
        }

        /**
         * Set a click listener for a button, to display a negative option.
         *
         * @param id       The text to display for the Negative action using a string resource id.
         * @param listener The OnClickListener for the the Negative action.
         * @return Builder object.
         */
        public T setNegativeButton(int id, OnClickListener listener) {
            return setNegativeButton(mContext.getString(id), listener);
        }

        /**
         * Display a Negative button without a click listener.
         *
         * @param id The text to display for the Negative action using a string resource id.
         * @return Builder object.
         */
        public T setNegativeButton(int id) {
            // The button still shows and still dismisses the dialog, but has no listener.
            return setNegativeButton(mContext.getString(id), null);
        }

        /**
         * Set a click listener for a button, to display a neutral option.
         *
         * @param text     The text to display for the neutral action.
         * @param listener The OnClickListener for the the neutral action.
         * @return Builder object.
         */
        public T setNeutralButton(CharSequence text, OnClickListener listener) {
            this.mNeutralText = text;
            this.mNeutralListener = listener;
            return (T) this;
        }

        /**
         * Set a click listener for a button, to display a neutral option.
         *
         * @param id       The text to display for the neutral action using a string resource id.
         * @param listener The OnClickListener for the the neutral action.
         * @return Builder object.
         */
        public T setNeutralButton(int id, OnClickListener listener) {
            return setNeutralButton(mContext.getString(id), listener);
        }

        /**
         * Set a click listener for a button, to display a positive option.
         *
         * @param text     The text to display for the Positive action.
         * @param listener The OnClickListener for the the Positive action.
         * @return Builder object.
         */
        public T setPositiveButton(CharSequence text, OnClickListener listener) {
            this.mPositiveText = text;
            this.mPositiveListener = listener;
            return (T) this;
        }

        /**
         * Set a click listener for a button, to display a positive option.
         *
         * @param id       The text to display for the Positive action using a string resource id.
         * @param listener The OnClickListener for the the Positive action.
         * @return Builder object.
         */
        public T setPositiveButton(int id, OnClickListener listener) {
            return setPositiveButton(mContext.getString(id), listener);
        }

    }

    public static class Builder extends BuilderBase<Builder> {
        public Builder(Context context) {
            super(context);
        }

        /**
         * Construct the AlertDialog.
         *
         * @return AlertDialog object.
         */
        public AlertDialog create() {
            // Each call builds a new dialog from the builder's current fields, so one builder can
            // create several dialogs.
            return new AlertDialog(this);
        }

        /**
         * Shows the AlertDialog to the user, constructing the AlertDialog and calling {@code show()} on it.
         *
         * @return AlertDialog object.
         */
        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }

    AlertDialog(BuilderBase<?> builder) {
        // The cancel listener is null; cancelability comes from the builder, which defaults to
        // true.
        super(builder.mContext, builder.mCancelable, (DialogInterface.OnCancelListener) null);

        // This must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dorritix_dialog);

        // An empty string is not null, so an empty title or message is still shown.
        setupViewOrHide((TextView) findViewById(R.id.title), builder.mTitle, TextView::setText);
        setupViewOrHide((TextView) findViewById(R.id.message), builder.mMessage, TextView::setText);
        setupViewOrHide(findViewById(R.id.icon), builder.mIcon, ImageView::setImageDrawable);
        // These views must be TextButtons, because buttonSetup configures TextButton.
        setupViewOrHide(findViewById(R.id.negative_button), builder.mNegativeText, buttonSetup(builder.mNegativeListener, BUTTON_NEGATIVE));
        setupViewOrHide(findViewById(R.id.neutral_button), builder.mNeutralText, buttonSetup(builder.mNeutralListener, BUTTON_NEUTRAL));
        setupViewOrHide(findViewById(R.id.positive_button), builder.mPositiveText, buttonSetup(builder.mPositiveListener, BUTTON_POSITIVE));

        // Hidden for plain dialogs; ProgressDialog shows it again after this constructor returns.
        findViewById(R.id.progressBar).setVisibility(View.GONE);

        // Without a registrar the dialog gets no theme updates and keeps the layout's default
        // background.
        if (ThemeRegistrar.getInstance() != null) {
            ThemeRegistrar.getInstance().ensureObjectRegistered(this);
        }
    }

    private static <T extends View, P> void setupViewOrHide(T view, P parameter, BiConsumer<T, P> setup) {
        if (parameter == null) {
            view.setVisibility(View.GONE);
        } else {
            setup.accept(view, parameter);
        }
    }

    private BiConsumer<TextButton, CharSequence> buttonSetup(OnClickListener listener, int which) {
        return (button, text) -> {
            button.setText(text);
            button.setOnClickListener((View v) -> {
                // Dismissal comes first and happens even with no listener, so the listener sees
                // the dialog already dismissed.
                this.dismiss();
                if (listener != null) {
                    // which is one of the Dialog BUTTON_ constants, as DialogInterface listeners
                    // expect.
                    listener.onClick(this, which);
                }
            });
        };
    }

    @Override
    public void handleThemeUpdate(Theme theme) {
        Window window = getWindow();
        if (window != null) {
            // Only the window background is themed here.
            window.setBackgroundDrawable(new ColorDrawable(theme.getColor(Theme.ColorType.BACKGROUND)));
        }
    }

}

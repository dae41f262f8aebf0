package com.dorritix.view.commandbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dorritix.commandbar.R;
import com.dorritix.internal.utils.Functional;
import com.dorritix.internal.utils.ObservableReadValue;
import com.dorritix.internal.utils.ObservableWriteView;
import com.dorritix.view.ContainedButton;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An internal class to handle the button that toggles between the 'Show More Options'/
 * 'Hide Options' commands.
 */
class MoreOptionsButton extends ContainedButton {
    /**
     * An atomic boolean to track and set the state of the button
     *
     */
    private final AtomicBoolean mShowing = new AtomicBoolean(false);

    /**
     * An observable view that keeps track of the visibility of
     * the button.
     */
    private final ObservableWriteView<Integer> mVisibility =
            new ObservableWriteView<>(View.VISIBLE);

    /**
     * The visibility of the button to be listened to
     */
    public final ObservableReadValue<Integer> visibility = mVisibility.getObservableReadValue();

    /**
     * The task that shows the more options
     */
    private Runnable mShowAction;

    /**
     * The task that hides the more options
     */
    private Runnable mHideAction;

    public MoreOptionsButton(Context context) {
        super(context);
        init();
    }

    public MoreOptionsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MoreOptionsButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Triggers the more options button to either
     * show or hide the options.
     */
    public void doAction() {
        // Runs whichever click action is currently installed, so repeated calls alternate between
        // showing and hiding.
        callOnClick();
    }

    /**
     * This method will cause the button to show the desired "more options" directive
     * and set the associated action
     */
    public void showMoreOptions() {
        // Each state installs the opposite click action, which is what makes the button a toggle.
        mShowing.set(true);
        setText(R.string.hide_options);
        setIcon(R.drawable.ic_hide_options);
        Functional.runIfNotNull(mShowAction);
        setClickAction(this::hideMoreOptions);
    }

    /**
     * This method will cause the button to set the associated "more options" directive
     * and associated action
     */
    public void hideMoreOptions() {
        mShowing.set(false);
        setText(R.string.more_options);
        setIcon(R.drawable.ic_more_options);
        Functional.runIfNotNull(mHideAction);
        setClickAction(this::showMoreOptions);
    }

    /**
     * This method sets the actions associated with the showing / hiding of the
     * more options button.
     *
     * @param onHideAction The action on the hiding of the button
     * @param onShowAction The action on the showing of the button
     */
    public void setOnActions(Runnable onHideAction, Runnable onShowAction) {
        // Storing the callbacks runs neither of them; the button keeps its current state until the
        // next click.
        mHideAction = onHideAction;
        mShowAction = onShowAction;
    }

    private void init() {
        setIcon(R.drawable.ic_more_options);
        // Puts the button in the hidden state and installs showMoreOptions as the click action.
        // This runs in the constructor, before any callbacks can be set, so the hide callback is
        // still null here.
        hideMoreOptions();
        // Seeds the observable with the real starting visibility, since the default of VISIBLE may
        // differ from it.
        mVisibility.update(getVisibility());
    }

    /**
     * Checks whether or not the more options are currently shown
     *
     * @return {@code true} if the more options are shown,
     *         {@code false} if otherwise
     */
    public boolean showing() { return mShowing.get();  }

    @Override
    public void setVisibility(int visibility) {
        // Every visibility change is mirrored into the observable so listeners stay in step with
        // the view.
        super.setVisibility(visibility);
        mVisibility.update(visibility);
    }
}

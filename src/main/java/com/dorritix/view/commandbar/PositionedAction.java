package com.dorritix.view.commandbar;

import android.os.Handler;
import android.os.Looper;

import java.util.Collection;
import java.util.Comparator;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * This class represents an Action that includes a priority value relative to the list of actions.
 * Used to rank the action against the available actions.
 */
public class PositionedAction {
    /**
     * A static scheduler for this class.
     * This allows for an action to take place on the UI thread.
     */
    private static final Handler sEventScheduler = new Handler(Looper.getMainLooper());

    /**
     * The action that is being prioritised.
     */
    private final AtomicReference<Action> mAction;

    /**
     * This boolean parameter denotes whether or not this action
     * is currently hidden.
     */
    private final AtomicBoolean mHidden = new AtomicBoolean(false);

    /**
     * A placeholder to store the place where extra
     * interaction controls are to be displayed.
     */
    private final AtomicReference<Consumer<Collection<Action>>> mExtraControlsHandler =
            new AtomicReference<>();

    /**
     * The value by which the action is being allocating to the ActionBar
     */
    private final int mActionBarPriority;

    /**
     * Flag to denote whether or not this action should be displayed on the action bar
     * (if there's room)
     */
    private final boolean mForActionBar;

    /**
     * Prioritise the action in descending order against the ActionBar
     */
    public static final Comparator<PositionedAction> actionBarPrioritySort =
            (a, b) -> Integer.compare(b.mActionBarPriority, a.mActionBarPriority);

    /**
     * Constructor to calculate the prioritisation of an action.
     *
     * @param action            The action
     * @param actionBarPriority The priority of the action in the ActionBar (the larger the number
     *                          the more important)
     */
    public PositionedAction(Action action, int actionBarPriority, boolean showOnActionBar) {
        // Held atomically so replaceAction can swap the action from any thread while execute reads
        // it.
        mAction = new AtomicReference<>(action);
        // Higher values come first under actionBarPrioritySort, e.g. priorities 1, 5, 3 sort to 5,
        // 3, 1.
        mActionBarPriority = actionBarPriority;
        mForActionBar = showOnActionBar;
    }

    public Action getAction() {
        return mAction.get();
    }

    /**
     * Check to see if the action associated is visible.
     * If the action should never be displayed, the {@code setHiddenFlag()} method
     * can be set to disable this action
     *
     * @return true if the action can be displayed
     */
    public boolean isVisible() {
        return !mHidden.get();
    }

    boolean shouldShowOnActionBar() {
        return mForActionBar;
    }

    /**
     * This method sets whether or not the action is currently hidden
     * from view.
     *
     * @param isHidden Set to {@code true} if the action should be hidden
     */
    public void setHiddenFlag(boolean isHidden) {
        mHidden.set(isHidden);
    }

    /**
     * This method will immediately swap newAction with the current action.
     * If an action can invoke multiple actions at run-time (e.g. a pop-up menu),
     * then use of replaceAction() is possible to achieve this.
     *
     * @param newAction The action to replace the current action with
     */
    public void replaceAction(Action newAction) {
        // equals and hashCode depend on the current action, so replacing it changes the hash of
        // this instance.
        mAction.set(newAction);
    }

    /**
     * A box to keep the additional interaction controls that should be displayed
     * when the action is executed.
     *
     * @param parent The parent area to contain the extra controls
     */
    public void setExtraControlsArea(Consumer<Collection<Action>> parent) {
        mExtraControlsHandler.set(parent);
    }

    /**
     * An action that declares the action that has to be taken when the action has been fired
     */
    public void execute() {
        // The handler is read once so that the null check and the posted task use the same value.
        var extraControlsParent = mExtraControlsHandler.get();
        // Always posted to the main looper, never run inline, even when called on the main thread.
        // The action is read inside the task, so a replaceAction made before the task runs takes
        // effect.
        if (extraControlsParent == null)
            sEventScheduler.post(() -> mAction.get().execute());
        else
            sEventScheduler.post(() -> extraControlsParent.accept(mAction.get().execute()));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PositionedAction that = (PositionedAction) o;
        // The hidden flag and the action-bar flag take no part in equality.
        return mActionBarPriority == that.mActionBarPriority &&
                Objects.equals(this.getAction(), that.getAction());
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.getAction(), mActionBarPriority);
    }

    @Override
    public String toString() {
        // Prints the AtomicReference, whose text is that of the action it currently holds.
        return "PositionedAction{" +
                "mAction=" + mAction +
                ", mActionBarPriority=" + mActionBarPriority +
                '}';
    }
}

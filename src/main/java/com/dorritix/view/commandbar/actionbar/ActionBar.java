package com.dorritix.view.commandbar.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.dorritix.commandbar.R;
import com.dorritix.internal.utils.ObservableReadValue;
import com.dorritix.internal.utils.ObservableWriteView;
import com.dorritix.internal.utils.Utils;
import com.dorritix.view.commandbar.Action;
import com.dorritix.view.commandbar.PositionedAction;
import com.dorritix.view.styles.Theme;
import com.dorritix.view.styles.ThemeAwareObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * <p>
 * The ActionBar is specifically designed to provide some actions to users
 * via the navigation bar. When you are adding additional actions to the ActionBar,
 * you should use this control to reveal the hierarchy and structure of the application
 * more effectively.
 * </p>
 *
 * <pre>{@code
 *
 *  <ActionBar
 *         android:id="@+id/an_action_bar"
 *         android:layout_width="wrap_content"
 *         android:layout_height="wrap_content"
 *  />
 *
 * }</pre>
 */
public class ActionBar extends LinearLayout implements ThemeAwareObject {
    /**
     * Callers lock on this list to sort and iterate it.
     */
    private final List<PositionedAction> mActionList = Collections.synchronizedList(new LinkedList<>());
    private final AtomicReference<ActionButtonFactory> mButtonFactory = new AtomicReference<>();
    private final ConcurrentMap<Action, ActionButton> mActionButtons = new ConcurrentHashMap<>();
    private final List<ActionButton> mActionsByIndex = Collections.synchronizedList(new LinkedList<>());
    private final AtomicReference<ActionButton> mHighlightedButton = new AtomicReference<>();
    private final int mMaximumAllowedWidth;
    /**
     * The width that the layout sets for the bar, once it has set one.
     */
    private int mLayoutWidth = Integer.MAX_VALUE;
    private Theme mTheme;

    private final ObservableWriteView<List<PositionedAction>> mVisibleActions =
            new ObservableWriteView<>(Collections.emptyList());

    /**
     * The collection of visible actions from the current list of actions
     * passed to this ActionBar
     */
    public final ObservableReadValue<List<PositionedAction>> visibleActions =
            mVisibleActions.getObservableReadValue();

    private final ObservableWriteView<List<PositionedAction>> mOverflowingActions =
            new ObservableWriteView<>(Collections.emptyList());

    /**
     * The collection of actions that should overflow from this ActionBar
     * given the allowed maximum size.
     */
    public final ObservableReadValue<List<PositionedAction>> overflowingActions =
            mOverflowingActions.getObservableReadValue();

    public ActionBar(Context context) {
        this(context, null);
    }

    public ActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Read once at construction; later changes to the attribute are not picked up.
        mMaximumAllowedWidth = getMaximumSize(attrs);
        setOrientation(HORIZONTAL);
        setShowDividers(SHOW_DIVIDER_MIDDLE);
        setDividerDrawable(getContext().getDrawable(R.drawable.divider));
        setGravity(Gravity.CENTER_HORIZONTAL);
        mButtonFactory.set(ActionButtonFactory.defaultFactory(this));
    }

    private int getMaximumSize(AttributeSet attributeSet) {
        var a = getContext().getTheme().obtainStyledAttributes(
                attributeSet,
                R.styleable.ActionBar,
                0, 0
        );
        try {
            // getLayoutDimension throws when the attribute is absent, which includes the null
            // attribute set from the one-argument constructor.
            return a.getLayoutDimension(R.styleable.ActionBar_maximumSize, "maximumSize");
        } catch (Exception e) {
            // Fallback width, rounded up to whole pixels, e.g. 412.3 becomes 413.
            return (int) Math.ceil(getContext().getResources().getDimension(R.dimen.default_action_bar_max_width));
        } finally {
            a.recycle();
        }
    }

    @Override
    public void handleThemeUpdate(Theme theme) {
        mTheme = theme;
        // The theme changes the width of the buttons, so they are built and fitted again with it.
        refit();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The buttons fit into the width that the layout sets, as well as under the maximum. They
        // are fitted again after this pass when that width changes.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
                && MeasureSpec.getSize(widthMeasureSpec) != mLayoutWidth) {
            mLayoutWidth = MeasureSpec.getSize(widthMeasureSpec);
            post(this::refit);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Rebuilds the buttons from the current actions, keeping the highlight on its action.
     */
    private void refit() {
        synchronized (mActionList) {
            var index = mActionsByIndex.indexOf(mHighlightedButton.get());
            var active = index < 0 ? null : mVisibleActions.get().get(index).getAction();
            rebuildButtons();
            if (null != active)
                setActiveAction(active);
        }
    }

    /**
     * Set the factory to be used for creating views for each action.
     *
     * @param factory The factory to use for the creation of each action item
     *                in the action bar.
     */
    public void setButtonFactory(ActionButtonFactory factory) {
        mButtonFactory.set(factory);
    }

    /**
     * Replace the set of actions associated with this ActionBar
     *
     * @param actions The set of actions now linked
     */
    public void setActions(List<PositionedAction> actions) {
        synchronized (mActionList) {
            mActionList.clear();
            mActionList.addAll(actions);
            // Rebuilt under the list lock so the sort and the iteration see a stable list.
            rebuildButtons();
        }
    }

    /**
     * Replace the set of actions associated with this ActionBar
     * @note This is not the preferred method of replacing the list of actions.
     * Actions that are passed through this method all receive the same priority.
     *
     * @param actions The set of actions to replace the existing ones with.
     */
    public void setActions(Action... actions) {
        // Every action gets priority 0, so the stable sort keeps the order given.
        setActions(Utils.transform(actions, action -> new PositionedAction(action, 0, true)));
    }

    /**
     * Highlights a specific action in the ActionBar as the 'active' action.
     *
     * @param action The action to highlight
     */
    public void setActiveAction(Action action) {
        // An action that is not on the bar maps to null, which clears the current highlight.
        setActiveAction(mActionButtons.get(action));
    }

    /**
     * Highlights a specific action in the ActionBar as the 'active' action using an index.
     *
     * @param index The index to highlight
     */
    public void setActiveAction(int index) {
        // Out-of-range indices are ignored and the current highlight is kept.
        if (index < 0 || index >= mActionsByIndex.size())
            return;

        setActiveAction(mActionsByIndex.get(index));
    }

    private void setActiveAction(ActionButton btn) {
        // The new button is activated before the old one is cleared, and re-selecting the same
        // button leaves it active.
        if (null != btn)
            btn.setActive(true);

        var previousButton = mHighlightedButton.getAndSet(btn);
        if (null != previousButton && previousButton != btn)
            previousButton.setActive(false);
    }

    private void rebuildButtons() {
        // A rebuild drops all buttons, so any highlight is lost and must be set again.
        removeAllViews();
        mActionButtons.clear();
        mActionsByIndex.clear();
        mHighlightedButton.set(null);

        var widthRunningTotal = 0;
        var actionViews = new HashMap<PositionedAction, ActionButtonFactory.ButtonControl>();
        var displayActions = new LinkedList<PositionedAction>();
        var overflowedActions = new LinkedList<PositionedAction>();

        // Sorts the stored list itself, highest priority first; equal priorities keep their order.
        Collections.sort(mActionList, PositionedAction.actionBarPrioritySort);

        var spacingSize = dpToPix(3f);
        var allowedWidth = Math.min(mMaximumAllowedWidth, mLayoutWidth);

        for (var action : mActionList) {
            // Hidden actions go to neither the displayed list nor the overflow list.
            if (!action.isVisible())
                continue;


            var actionButtonCtrl = mButtonFactory.get().createViewFrom(action, null);
            var actionButton = actionButtonCtrl.getView();

            // The theme's text size and paddings widen the button, so it is measured again with
            // them before it is fitted.
            if (null != mTheme) {
                actionButton.handleThemeUpdate(mTheme);
                actionButton.measure(MeasureSpec.makeMeasureSpec(200 * 100, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(200 * 100, MeasureSpec.AT_MOST));
            }
            // Fits when the button width, plus 3dp for each button already placed, plus the widths
            // already placed stays strictly under the maximum, or under the bar's width where the
            // layout sets a narrower one. At density 1 with a maximum of 300
            // and two placed buttons of 100, a 90 wide button needs 90 + 6 + 200 = 296 and fits. A
            // button that does not fit does not stop the loop, so a later, narrower one can still
            // be placed.
            if ((actionButton.getMeasuredWidth() + (actionViews.size() * spacingSize)) + widthRunningTotal < allowedWidth) {
                actionViews.put(action, actionButtonCtrl);
                displayActions.add(action);
                widthRunningTotal += actionButton.getMeasuredWidth();
            } else {
                overflowedActions.add(action);
            }
        }

        // Orders the shown buttons by their place in the sorted list; indexOf relies on
        // PositionedAction.equals.
        Collections.sort(displayActions, (a, b) -> Integer.compare(mActionList.indexOf(a), mActionList.indexOf(b)));
        for (var action : displayActions) {
            var button = actionViews.get(action).getView();


            mActionButtons.put(action.getAction(), button);
            mActionsByIndex.add(button);
            // Actions shown on the bar execute without an extra controls area. This clears any
            // area set while the action was in the overflow list.
            action.setExtraControlsArea(null);

            addView(button);
        }

        // Only the end buttons get rounded corners; a single button gets both.
        if (displayActions.size() > 0) {
            actionViews.get(displayActions.get(0)).setLeftCorner();
            actionViews.get(displayActions.get(displayActions.size() - 1)).setRightCorner();
        }

        // The observers get a copy of the shown list, made after all buttons are added.
        mVisibleActions.update(new ArrayList<>(displayActions));
        mOverflowingActions.update(overflowedActions);
    }

    /**
     * The input is treated as density-independent pixels.
     */
    private float dpToPix(float dpIn) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpIn,
                getResources().getDisplayMetrics());
    }
}

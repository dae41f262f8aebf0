package com.dorritix.view.commandbar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dorritix.commandbar.R;
import com.dorritix.internal.utils.Functional;
import com.dorritix.internal.utils.ObservableReadValue;
import com.dorritix.internal.utils.ObservableWriteView;
import com.dorritix.internal.utils.Utils;
import com.dorritix.view.commandbar.actionbar.ActionBar;
import com.dorritix.views.listcontrol.HorizontalListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * A view that shows a set of action icons and possibly
 * an overflow menu.
 */
public class CommandBar extends FrameLayout {

	private static final String ACTION_SPEECH_EVENT = "com.dorritix.wearhf.intent.action.SPEECH_EVENT";
	private static final String EXTRA_RESULT= "command";
	private MoreOptionsButton mMoreOptionsButton;
	private final ActionBar mSubControlsBar;
	private HorizontalListView mMoreOptions;
	private final MoreOptionsAdapter mAdapter;
	private final Runnable mUnfreezeListRunnable;
	private ConstraintLayout mLayout;
	private ActionBar mActionBar;
	private final ObservableWriteView<Boolean> mIsMoreOptionsExpanded = new ObservableWriteView<>(false);
	public final ObservableReadValue<Boolean> isMoreOptionsExpanded = mIsMoreOptionsExpanded.getObservableReadValue();
	private CommandBarUpdateListener mUpdateListener;
	private final Runnable mDismissExtraControlsAction;
	private final ActionRegistrar mRegistrar = new ActionRegistrar();
	public final ObservableReadValue<Collection<String>> availableCommands = mRegistrar.commands;

	private final ConstraintSet mShowMoreOptions = new ConstraintSet();
	private final ConstraintSet mHideMoreOptions = new ConstraintSet();
	private final ConstraintSet mHideMoreOptionsButton = new ConstraintSet();

	private final List<PositionedAction> mActions = new ArrayList<>();

	private boolean mShouldRegisterCommands = true;
	private boolean mIsCommandReceiverRegistered = false;
	/**
	 * Set this value to set whether the command bar is allowed to display the more options button.
	 * More options will be shown if this is true and there are overflowing actions to display
	 */
	private boolean mCanOverflow = true;
	private final BroadcastReceiver mSpeechCommandReceiver;
	private final Runnable mUpdateActionsTask;
	private final Handler mHandler;
	private boolean mIsMoreOptionsButtonVisible;

	public CommandBar(Context context) {
		this(context, null);
	}

	public CommandBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CommandBar(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, new Handler(Looper.getMainLooper()));
	}

	CommandBar(Context context, AttributeSet attrs, int defStyle, final Handler handler) {
		super(context, attrs, defStyle);
		mDismissExtraControlsAction = this::hideExtraControls;
		mUpdateActionsTask = this::updateActionsActual;
		mSpeechCommandReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (Objects.equals(intent.getAction(), ACTION_SPEECH_EVENT)) {
					final String asrCommand = intent.getStringExtra(EXTRA_RESULT);
					final PositionedAction action = mRegistrar.processCommand(asrCommand);
					final int position = mAdapter.getActionPosition(action);
					mHandler.removeCallbacks(mUnfreezeListRunnable);
					// Hold the list on the selected item for a while, otherwise unfreeze it
					if (position >= 0) {
						mMoreOptions.freeze();
						mMoreOptions.scrollToPosition(position + 1);
						mHandler.postDelayed(mUnfreezeListRunnable, 6000);
					} else {
						mUnfreezeListRunnable.run();
					}
				}
			}
		};
		mHandler = handler;

		LayoutInflater.from(context).inflate(R.layout.command_bar_layout, this);

		mAdapter = new MoreOptionsAdapter(getContext(), this::handleExtraControlsAddRequest, mActions::indexOf);
		ActionBar hiddenBar = findViewById(R.id.hidden_bar);
		hiddenBar.setActions(new Action(Functional.noOp(), "", "HIDDEN"));

		mLayout = findViewById(R.id.command_bar_wrapper_layout);
		mHideMoreOptions.clone(mLayout);
		mShowMoreOptions.clone(mHideMoreOptions);

		mHideMoreOptions.setVisibility(R.id.list_view_top_space, View.GONE);
		mHideMoreOptions.setVisibility(R.id.more_options_list_view, View.GONE);
		mHideMoreOptions.setVisibility(R.id.action_bar, View.VISIBLE);

		mHideMoreOptionsButton.clone(mHideMoreOptions);
		mHideMoreOptionsButton.setVisibility(R.id.more_options_id, ConstraintSet.INVISIBLE);

		mShowMoreOptions.setVisibility(R.id.more_options_list_view, View.VISIBLE);
		mShowMoreOptions.setVisibility(R.id.action_bar, View.GONE);
		mShowMoreOptions.centerVertically(R.id.more_options_id, R.id.separation_line);

		if (getAllowSubControls(attrs)) {
			mShowMoreOptions.setVisibility(R.id.more_options_extra_display, View.VISIBLE);
		}
		mShowMoreOptions.setVisibility(R.id.separation_line, View.VISIBLE);

		mActionBar = findViewById(R.id.action_bar);
		// A bar fitted again to its width may send other actions to the More options list.
		mActionBar.overflowingActions.addListener(overflowing -> updateActions());

		mMoreOptions = findViewById(R.id.more_options_list_view);
		mMoreOptions.setAdapter(mAdapter, false);
		mMoreOptions.setVisibility(VISIBLE);
		mUnfreezeListRunnable = mMoreOptions::unfreeze;

		mMoreOptionsButton = findViewById(R.id.more_options_id);
		mMoreOptionsButton.setOnActions(
				() -> handler.post(
						() -> {
							mLayout.setConstraintSet(mHideMoreOptions);
							mLayout.requestLayout();
							if (mUpdateListener != null) {
								mUpdateListener.onMoreOptionsExpandedChange(false);
							}
							mIsMoreOptionsExpanded.update(false);
						}
				),
				() -> handler.post(
						() -> {
							mLayout.setConstraintSet(mShowMoreOptions);
							mLayout.requestLayout();
							if (mUpdateListener != null) {
								mUpdateListener.onMoreOptionsExpandedChange(true);
							}
							mIsMoreOptionsExpanded.update(true);
							// Centre the list after a short delay.
							mHandler.postDelayed(
									mMoreOptions::moveToCenter,
									250
							);
						}
				)
		);
		mMoreOptionsButton.visibility.addListener(visibility -> updateActions());
		isMoreOptionsExpanded.addListener(expanded -> updateActions());
		mIsMoreOptionsButtonVisible = false;
		mSubControlsBar = findViewById(R.id.sub_controls_bar);
		hideExtraControls();
		checkButtonVisibility();
	}

	private boolean getAllowSubControls(AttributeSet attrs) {
		final TypedArray a =
				getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.CommandBar, 0, 0);
		final boolean allowSubControls = a.getBoolean(R.styleable.CommandBar_allowSubCommands, true);
		a.recycle();
		return allowSubControls;
	}

	private void hideExtraControls() {
		mSubControlsBar.setActions(new Action(Functional.noOp(), "", "EMPTY"));
		mSubControlsBar.setVisibility(INVISIBLE);
	}

	public void onResume() {
		mMoreOptions.onResume(false);
		if (mShouldRegisterCommands) {
			getContext().registerReceiver(mSpeechCommandReceiver, new IntentFilter(ACTION_SPEECH_EVENT));
			mIsCommandReceiverRegistered = true;
		}
	}

	public void onPause() {
		mMoreOptions.onPause();
		// The receiver registered in onResume is unregistered, even if the setting changed since.
		if (mIsCommandReceiverRegistered) {
			getContext().unregisterReceiver(mSpeechCommandReceiver);
			mIsCommandReceiverRegistered = false;
		}
	}

	/**
	 * Add an action to the command bar.
	 * @param actions The actions to add to the command bar
	 */
	public void addAction(Action... actions) {
		for (Action action : actions) {
			addAction(action, true);
		}
	}

	/**
	 * Add an action for the command bar. If addToActionBar is true, it is shown
	 * on the action bar (if there is space for it there, else it appears in the
	 * overflow menu.
	 * @param action
	 */
	public void addAction(Action action, boolean addToActionBar) {
		if (addToActionBar) {
			addAction(action, 0);
		} else {
			addAction(action, -1, false);
		}
	}

	/**
	 * Add an action to the command bar, specifying the desired priority position that the action
	 * should appear in.
	 *
	 * @param action The item to make available in the command bar
	 * @param actionBarPriority a priority value for ordering the action on the actionbar.
	 */
	public void addAction(Action action, int actionBarPriority) {
		addAction(action, actionBarPriority, true);
	}

	private void addAction(Action action, int actionBarPriority, boolean showOnActionBar) {
		mActions.add(new PositionedAction(action, actionBarPriority, showOnActionBar));
		updateActions();
	}

	/**
	 * Replace an action already in the command bar with a new action - the new action appears at
	 * the same location.
	 *
	 * @param oldAction The existing action to replace
	 * @param newAction The action to replace the old action with.
	 */
	public void replaceAction(Action oldAction, Action newAction) {
		final PositionedAction position = findPosition(oldAction);
		if (position != null) {
			position.replaceAction(newAction);
			updateActions();
		}
	}

	/**
	 * Hide the provided actions from the command bar.
	 * @param actions
	 */
	public void hideAction(Action... actions) {
		boolean anyChanged = false;
		for (Action action : actions) {
			final PositionedAction position = findPosition(action);
			if (position != null && position.isVisible()) {
				position.setHiddenFlag(true);
				anyChanged = true;
			}
		}
		if (anyChanged) {
			updateActions();
		}
	}

	/**
	 * Show the provided actions within the command bar.
	 * @param actions
	 */
	public void showAction(Action... actions) {
		boolean anyChanged = false;
		for (Action action : actions) {
			final PositionedAction position = findPosition(action);
			if (position != null && !position.isVisible()) {
				position.setHiddenFlag(false);
				anyChanged = true;
			}
		}
		if (anyChanged) {
			updateActions();
		}
	}

	public void setActionVisible(boolean shouldBeVisible, Action... actions) {
		if (shouldBeVisible) {
			for (Action action : actions) {
				showAction(action);
			}
		} else {
			for (Action action : actions) {
				hideAction(action);
			}
		}

	}

	/**
	 * Remove an action from the command bar.
	 * @param action
	 */
	public void removeAction(Action action) {
		final PositionedAction position = findPosition(action);
		mActions.remove(position);
		updateActions();
	}

	public void showMoreOptions() {
		mMoreOptionsButton.showMoreOptions();
	}

	public void hideMoreOptions() {
		mMoreOptionsButton.hideMoreOptions();
	}

	/**
	 * Check whether the command bar's more options menu has been opened
	 * by the user
	 *
	 * @return true if the more options menu is open, false otherwise.
	 */
	public boolean isMoreOptionsExpanded() {
		return mMoreOptionsButton.showing();
	}

	/**
	 * Check whether the command bar's more options button is visible. This
	 * is not the same as checking if the more options menu is open, which
	 * will necessarily be visible and can be checked with
	 * {@link #isMoreOptionsExpanded()}
	 *
	 * @return true if the more options button is visible, false otherwise.
	 */
	public boolean isMoreOptionsVisible() {
		return mMoreOptionsButton.getVisibility() == VISIBLE;
	}

	public void setShouldRegisterCommands(boolean value) {
		mShouldRegisterCommands = value;
	}

	public void setUpdateListener(CommandBarUpdateListener updateListener) {
		mUpdateListener = updateListener;
	}

	public boolean getCanOverflow() {
		return mCanOverflow;
	}

	/**
	 * Set whether the command bar is allowed to display flow items in a more options
	 * area. By default, this is true, and a more options button will be shown if there
	 * are overflowing items to show. If this is set to false, no more options button
	 * will be shown even if there are overflowing items, and the menu will not be
	 * accessible. Calling this method will cause a visibility update.
	 *
	 * @param canOverflow Set whether the command bar is allowed to display overflowed
	 *                    items in a more options menu
	 */
	public void setCanOverflow(boolean canOverflow) {
		mCanOverflow = canOverflow;
		updateActions();
	}

	public String[] getCommands() {
		return mRegistrar.getVoiceCommands();
	}

	public boolean processCommand(String command) {
		return mRegistrar.processCommand(command) != null;
	}

	public void unfreezeList() {
		mMoreOptions.unfreeze();
	}

	public void setStateVisibility(int visibility) {
		mMoreOptions.setStateVisibility(visibility);
	}

	private void updateActions() {
		mHandler.removeCallbacks(mUpdateActionsTask);
		mHandler.post(mUpdateActionsTask);
	}

	private void checkButtonVisibility() {
		mIsMoreOptionsButtonVisible = mCanOverflow && mAdapter.actionCount() > 0;
		final ConstraintSet newSet;
		if (mIsMoreOptionsButtonVisible) {
			if (mMoreOptionsButton.showing()) {
				newSet = mShowMoreOptions;
			} else {
				newSet = mHideMoreOptions;
			}
		} else {
			newSet = mHideMoreOptionsButton;
		}
		mLayout.setConstraintSet(newSet);
		mLayout.requestLayout();
		if (mUpdateListener != null) {
			mUpdateListener.onMoreOptionsVisibilityChange(mIsMoreOptionsButtonVisible);
		}
	}

	private void registerVoiceCommands() {
		if (mShouldRegisterCommands) {
			setContentDescription(mRegistrar.getAddCommandsContentDescription());
		} else {
			setContentDescription("");
		}
	}

	private static List<PositionedAction> filterForActionBar(List<PositionedAction> input) {
		return Utils.filter(input, PositionedAction::shouldShowOnActionBar);
	}

	/**
	 * Return the actions that are allowed to be shown
	 * within the command bar - i.e., they aren't
	 * hidden.
	 */
	private List<PositionedAction> getAvailableActions() {
		return Utils.filter(mActions, PositionedAction::isVisible);
	}

	private PositionedAction findPosition(Action action) {
		return Utils.findFirst(mActions, pos -> pos.getAction().equals(action));
	}

	private void handleExtraControlsAddRequest(Collection<Action> subActions) {
		mHandler.removeCallbacks(mDismissExtraControlsAction);
		if (subActions == null) {
			hideExtraControls();
		} else {
			showExtraControls(subActions);
			registerVoiceCommands();
			mHandler.postDelayed(mDismissExtraControlsAction, 6000);
		}
	}

	private void showExtraControls(Collection<Action> actions) {
		for (Action action : actions) {
			action.executedFlag.addWeakReferenceListener(mDismissExtraControlsAction);
		}
		final Action[] actionArray = new LinkedList<>(actions).toArray(new Action[0]);
		mSubControlsBar.setActions(actionArray);
		mSubControlsBar.setVisibility(VISIBLE);
		mRegistrar.addActions(actionArray);
	}

	public void setStateText(Action action, int stateText) {
		setStateText(action, getContext().getString(stateText));
	}

	public void setStateText(Action action, int stateText, Object... formatArgs) {
		setStateText(action, getContext().getString(stateText, formatArgs));
	}

	public void setStateText(Action action, String stateText) {
		mAdapter.setStateText(action, stateText);
	}

	private void updateActionsActual() {
		final List<PositionedAction> availableActions = getAvailableActions();
		final List<PositionedAction> actionBarActions = filterForActionBar(availableActions);

		// Update the actionbar with all of the items that should be visible within the actionbar.
		// These will be displayed as they fit within the actionbar, and non-fitting items
		// will be transferred into the overflow list
		mActionBar.setActions( actionBarActions);

		// The overflow list items should be all of the items that are non-fitting actionbar items
		// as well as items that are not shown on the actionbar
		final List<PositionedAction> overflowActions = Utils.concatenate(
				mActionBar.overflowingActions.get(),
				Utils.filter(
					availableActions,
					action -> !action.shouldShowOnActionBar()
				)
		);
		mAdapter.setActions(overflowActions);

		mRegistrar.clearActions();
		// If we're currently showing the full overflow menu, then commands should be
		// available for all of the items in the menu - they should all be in view
		// on calling touch anyway.
		final List<PositionedAction> commandActions;
		if (mMoreOptionsButton.showing()) {
			commandActions = availableActions;
		} else {
			commandActions = actionBarActions;
		}
		mRegistrar.addActions(commandActions);


		checkButtonVisibility();
		if (mMoreOptionsButton.getVisibility() == VISIBLE) {
			mRegistrar.addAction(new Action(() -> {
				mMoreOptionsButton.doAction();
				updateActions();
			}, mMoreOptionsButton.getText()));
		}
		registerVoiceCommands();
	}
}

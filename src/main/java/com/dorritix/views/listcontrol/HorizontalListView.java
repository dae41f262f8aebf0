package com.dorritix.views.listcontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorritix.view.styles.ContainerStyle;
import com.dorritix.view.styles.Theme;
import com.dorritix.view.styles.ThemeAwareObject;
import com.dorritix.views.listcontrol.animators.ContainerViewAnimator;
import com.dorritix.views.listcontrol.headtracker.HFHeadtrackerListener;
import com.dorritix.views.listcontrol.headtracker.HFHeadtrackerManager;
import com.dorritix.views.listcontrol.headtracker.HFHeadtrackerManagerRotation;
import com.dorritix.views.listcontrol.util.DoubleToIntegerDelta;
import com.dorritix.views.listcontrol.util.HeightHelper;

/**
 * This class represents a RecyclerView which acts as a list of elements one can scroll through on a
 * horizontal axis with DorriTix controls HF.
 */
public class HorizontalListView extends FrameLayout implements HFHeadtrackerListener, ThemeAwareObject {

    private static final String TAG = HorizontalListView.class.getSimpleName();

    private static final String ACTION_SPEECH_EVENT = "com.dorritix.wearhf.intent.action.SPEECH_EVENT";
    private static final String EXTRA_RESULT = "command";
    private static final String EXTRA_INDEX = "com.dorritix.wearhf.intent.extra.INDEX";

    /**
     * Multiply the headtracking values with this.
     */
    public static final double HEAD_TRACKING_SPEED_MULTIPLIER = 10.0;

    private static final double DEFAULT_SPEED_MODIFIER = 0.6;
    private static final double MINIMUM_SPEED_MODIFIER = 0.35;
    private static final double DEFAULT_ITEM_WIDTH = 110.0;
    private static final double DEFAULT_ITEM_COUNT = 33.0;
    private static final double DEFAULT_SCROLLABLE_AREA = DEFAULT_ITEM_WIDTH * DEFAULT_ITEM_COUNT;

    public static final boolean DEFAULT_USE_SNAP = false;
    public static final int DEFAULT_SNAP_DELAY_MILLIS = 150;

    private final DoubleToIntegerDelta mScrollRemainder = new DoubleToIntegerDelta();
    private double mSpeedModifier = DEFAULT_SPEED_MODIFIER;

    private RecyclerView mRecyclerView;
    private ContainerViewHolder mMiddleElement;
    private LinearLayoutManager mLayoutManager;
    private Handler mScrollHandler;
    private TextView mCommand;
    private TextView mState;
    private View mCommandTopSpace;
    private int mItemSpace;
    private int mCommandTextSize;
    private int mStateTextSize;

    private HorizontalListAdapter mAdapter;
    private ContainerViewAnimator mViewAnimator;
    private HorizontalListView mMirror;
    private HFHeadtrackerManager mHeadTracker;

    private boolean mIsMirror;
    private boolean mIsFrozen = false;

    private boolean mRegisterOffScreenCommands = false;
    private boolean mIsAsrReceiverRegistered = false;
    private boolean mIsScrolling = false;
    private boolean mHasCommands = false;
    private boolean mHasStates = false;
    private boolean mUseSnap;
    private boolean mUseWearHFIndex = true;
    private long mSnapTime;

    /**
     * The HeightHelper helps let the HorizontalListAdapter know what the total height is of state
     * and command until they are shown.
     */
    private final HeightHelper mHeightHelper = () -> {
        float topHeight = 0;
        if (mHasCommands) {
            topHeight += (mCommand.getHeight() / 3f);
        } else if (mAdapter.forceInvisibleCommands()) {
            topHeight += (mCommand.getTextSize() / 3f);
        }

        if (mHasStates) {
            topHeight += (mState.getHeight() / 4f);
        } else if (mAdapter.forceInvisibleStates()) {
            topHeight += (mState.getTextSize() / 4f);
        }

        return Math.round(topHeight);
    };

    /**
     * Callback for change in AdapterData to refresh the voice commands and check if commands/states
     * are available.
     */
    private final RecyclerView.AdapterDataObserver mAdapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            onItemsChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            onItemsChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onItemsChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onItemsChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            onItemsChanged();
        }
    };

    /**
     * Will receive the SPEECH_EVENT from the DorriTix.
     */
    private final BroadcastReceiver mAsrReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ((action != null) && (action.equals(ACTION_SPEECH_EVENT))) {

                String asrCommand = intent.getStringExtra(EXTRA_RESULT);
                int index = intent.getIntExtra(EXTRA_INDEX, -1);

                boolean used = false;

                if (mUseWearHFIndex) {
                    // Double-checking with asrCommand to ensure we get the correct command.
                    if ((index >= 0) && (index < mAdapter.getItemCount()) && (asrCommand != null)
                            && !asrCommand.isEmpty() && asrCommand.equals(mAdapter.getCommand(index))) {
                        mAdapter.onCommand(index);
                        used = true;
                    }
                }

                if (!used && ((asrCommand != null) && !asrCommand.isEmpty())) {
                    mAdapter.onVoiceCommand(asrCommand);
                }
            }
        }
    };

    /**
     * Will set if the HorizontalListView is scrolling and if needed apply snap functionality for
     * centering middle item.
     */
    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            mIsScrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // If this HorizontalListView is a mirror, the mirror will handle the logic for both.
            if (mIsMirror) {
                return;
            }

            recalculateAnimations();
        }
    };

    /**
     * Apply the item space to the RecyclerView.
     */
    private final RecyclerView.ItemDecoration mItemDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(mItemSpace, 0, mItemSpace, 0);
        }
    };

    /**
     * Scrolls to the item which is closest to the middle.
     */
    private final Runnable mCenterItems = () -> {
        if (mIsScrolling) {
            return;
        }

        if (mIsMirror) {
            return;
        }

        if (mMiddleElement != null) {
            scrollToPosition(mMiddleElement.getLayoutPosition());
        }
    };

    /**
     * Initialize the HorizontalListView.
     *
     * @param context  the context to retrieve resources
     * @param attrs    the attributes set in the layout
     * @param defStyle the default style which should be used
     */
    public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        int itemSpace = context.getResources().getDimensionPixelSize(R.dimen.list_view_item_space);
        int commandTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_command_middle);
        int stateTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_state_middle);
        int commandTopSpace = context.getResources().getDimensionPixelSize(R.dimen.command_top_space);

        boolean showCenterView = true;

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HorizontalListView);

            mUseSnap = ta.getBoolean(R.styleable.HorizontalListView_useSnap, DEFAULT_USE_SNAP);
            mSnapTime = ta.getInt(R.styleable.HorizontalListView_snapTime, DEFAULT_SNAP_DELAY_MILLIS);

            showCenterView = ta.getBoolean(R.styleable.HorizontalListView_showCenterView, true);

            itemSpace = ta.getDimensionPixelSize(R.styleable.HorizontalListView_itemSpace, itemSpace);
            commandTextSize = ta.getDimensionPixelSize(R.styleable.HorizontalListView_commandTextSize,
                    commandTextSize);
            stateTextSize = ta.getDimensionPixelSize(R.styleable.HorizontalListView_stateTextSize, stateTextSize);
            commandTopSpace = ta.getDimensionPixelSize(R.styleable.HorizontalListView_commandTopSpace,
                    commandTopSpace);
            ta.recycle();
        } else {
            mSnapTime = DEFAULT_SNAP_DELAY_MILLIS;
            mUseSnap = DEFAULT_USE_SNAP;
        }

        mHeadTracker = new HFHeadtrackerManagerRotation(this);

        final View view = LayoutInflater.from(context).inflate(R.layout.horizontal_list_view,
                this);

        View centerView = view.findViewById(R.id.center_view);
        centerView.setVisibility(showCenterView ? VISIBLE : GONE);

        mRecyclerView = view.findViewById(R.id.recycler_view);
        mCommandTopSpace = view.findViewById(R.id.command_top_space);
        mCommand = view.findViewById(R.id.text_command);
        mState = view.findViewById(R.id.text_state);
        setCommandTextSize(commandTextSize);
        setCommandTopSpace(commandTopSpace);
        setItemSpace(itemSpace);
        setStateTextSize(stateTextSize);
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.addOnScrollListener(mScrollListener);
        mRecyclerView.addItemDecoration(mItemDecoration);

        mScrollHandler = new Handler(Looper.getMainLooper());

        setClipChildren(false);
        setClipToPadding(false);
    }

    /**
     * Initialize the HorizontalListView.
     *
     * @param context the context to retrieve resources
     * @param attrs   the attributes set in the layout
     */
    public HorizontalListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Initialize the HorizontalListView
     *
     * @param context the context to retrieve resources
     */
    public HorizontalListView(Context context) {
        this(context, null, 0);
    }

    /**
     * Needs to be called at onResume to register the receivers and start headtracker.
     * Will center the view after a delay time of 250 milliseconds.
     */
    public void onResume() {
        onResume(true);
    }

    /**
     * Needs to be called at onResume to register receivers and start the headtracker.
     *
     * @param centerCurrentElement if the middle element should be centered
     */
    public void onResume(boolean centerCurrentElement) {
        mHeadTracker.startHeadtracker(getContext(), HFHeadtrackerManager.TrackingMode.TRACK_HORIZONTAL_MOTION);

        registerReceiver();

        if (centerCurrentElement) {
            mRecyclerView.postDelayed(this::moveToCenter, 250);
        } else {
            mRecyclerView.post(this::recalculateAnimations);
        }
    }

    /**
     * Needs to be called at onPause to unregister the receivers and stopping headtracker.
     */
    public void onPause() {
        mHeadTracker.stopHeadtracker();
        unregisterReceiver();
    }

    /**
     * Will freeze the headtracking. Just call this when not focused yet in order to save resources.
     */
    public void freeze() {
        mIsFrozen = true;
        mRecyclerView.post(this::recalculateAnimations);
    }

    /**
     * Will reactivate the headtracking.
     */
    public void unfreeze() {
        mIsFrozen = false;
    }

    /**
     * Sets the mIsFrozen variable. If view is not focused, freeze the headtracking.
     *
     * @param isFrozen whether the headtracking should be frozen
     */
    public void setFrozen(boolean isFrozen) {
        this.mIsFrozen = isFrozen;
    }

    /*
     * HFHeadtrackerListener methods
     */
    @Override
    public void onHeadMoved(float headVelocityX, float headVelocityY) {
        if (mIsFrozen || (mAdapter.getItemCount() < 2)) {
            return;
        }

        double dx = headVelocityX * HEAD_TRACKING_SPEED_MULTIPLIER * mSpeedModifier;
        int scrollX = mScrollRemainder.convert(dx);

        if (scrollX != 0) {
            mRecyclerView.scrollBy(scrollX, 0);
            if (mMirror != null) {
                mMirror.getRecyclerView().scrollBy(scrollX, 0);
            }
        }
    }

    /*
     * android.view.View methods
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);

        if (mAdapter != null) {
            mAdapter.onWidthChanged(w);
        }
    }

    @Override
    public boolean requestSendAccessibilityEvent(View child, AccessibilityEvent event) {
        return false;
    }

    /*
     * ThemeAwareObject methods
     */
    @Override
    public void handleThemeUpdate(Theme theme) {
        final ContainerStyle textButtonLarge = theme.getContainerStyle(Theme.ContainerType.TEXT_BUTTON_LARGE);
        textButtonLarge.getTextStyle().applyToTextView(mCommand);
        mCommand.setAllCaps(true);
        mCommand.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCommandTextSize);

        theme.getTextStyle(Theme.TextType.CAPTION).applyToTextView(mState);
        mState.setTextSize(TypedValue.COMPLEX_UNIT_PX, mStateTextSize);
    }

    /**
     * @return the layout manager of the RecyclerView
     */
    public LinearLayoutManager getLayoutManager() {
        return mLayoutManager;
    }

    /**
     * @return the RecyclerView inside the HorizontalListView
     */
    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /**
     * @return a ViewHolder of the RecyclerView which should be centered or null
     */
    public ViewHolder getCenterView() {
        return (mMiddleElement != null) ? mMiddleElement.original : null;
    }

    /**
     * Try to Scroll to the middle of the RecyclerView with center Animations.
     */
    public void moveToCenter() {
        final int scrollPosition = mRecyclerView.getAdapter().getItemCount() / 2;
        if (scrollPosition >= 0) {
            moveToPosition(scrollPosition);
        }
        mRecyclerView.post(this::recalculateAnimations);
    }

    /**
     * Scroll to a given position in a smooth manner.
     *
     * @param position the position to which should be scrolled
     */
    public void scrollToPosition(int position) {
        mScrollHandler.removeCallbacks(mCenterItems);

        mRecyclerView.post(() -> {
            final LinearSmoothScroller smoothScroller = new HorizontalSmoothScroller(mRecyclerView);
            smoothScroller.setTargetPosition(position);
            try {
                mLayoutManager.startSmoothScroll(smoothScroller);
            } catch (Exception e) {
                Log.w(TAG, "Could not scroll to position " + position, e);
            }

        });
    }

    /**
     * Move to a given position using the instant scroll mode.
     *
     * @param position the position to which should be scrolled
     */
    public void moveToPosition(int position) {
        mScrollHandler.removeCallbacks(mCenterItems);

        mRecyclerView.post(() -> {
            final LinearSmoothScroller smoothScroller = new HorizontalSmoothScroller(mRecyclerView, true);
            smoothScroller.setTargetPosition(position);
            try {
                mLayoutManager.startSmoothScroll(smoothScroller);
            } catch (Exception e) {
                Log.w(TAG, "Could not scroll to position " + position, e);
            }
        });
    }

    /**
     * Sets the HorizontalListAdapter and let the commands be registered for off-screen use.
     *
     * @param adapter the HorizontalListAdapter to be used for inflating and filling the view
     */
    public void setAdapter(HorizontalListAdapter adapter) {
        setAdapter(adapter, true);
    }

    /**
     * Sets the HorizontalListAdapter and optionally let the commands be registered for off-screen use.
     *
     * @param adapter                the HorizontalListAdapter to be used for inflating and filling
     *                               the view
     * @param registerOffScreenViews if the commands should be off-screen registered
     */
    public void setAdapter(HorizontalListAdapter adapter, boolean registerOffScreenViews) {
        this.mAdapter = adapter;
        this.mViewAnimator = adapter.getContainerViewAnimator();
        this.mRegisterOffScreenCommands = registerOffScreenViews;
        adapter.setHeightHelper(mHeightHelper);
        adapter.onWidthChanged(getWidth());

        final RecyclerView.Adapter internalAdapter = adapter.getInternalAdapter();
        internalAdapter.registerAdapterDataObserver(mAdapterDataObserver);
        mRecyclerView.setAdapter(internalAdapter);

        adapter.reCacheViewVisibility();
        checkCommandsVisibility();

        if (mRegisterOffScreenCommands) {
            registerReceiver();
            refreshVoiceCommands();
        } else {
            unregisterReceiver();
        }

    }

    /**
     * Sets a HorizontalPageAdapter. The commands will be registered for off-screen object use.
     *
     * @param adapter the HorizontalPageAdapter to get the inner HorizontalListAdapter and be
     *                used for inflating and filling the view
     */
    public void setAdapter(HorizontalPageAdapter adapter) {
        setAdapter(adapter, true);
    }

    /**
     * Sets a HorizontalPageAdapter and optionally let the commands get registered to off-screen usage.
     *
     * @param adapter                the HorizontalPageAdapter to get the inner HorizontalListAdapter
     *                               and used for inflating and filling the view
     * @param registerOffScreenViews if the commands should get registered to off-screen usage
     */
    public void setAdapter(HorizontalPageAdapter adapter, boolean registerOffScreenViews) {
        HorizontalAdapter internalAdapter = adapter.getInternalAdapter();
        if (internalAdapter instanceof HorizontalListAdapter) {
            setAdapter((HorizontalListAdapter) internalAdapter, registerOffScreenViews);
        } else {
            throw new IllegalStateException("In order to use the HorizontalPageAdapter, the " +
                    "internal adapter needs to be a HorizontalListAdapter.");
        }
    }

    /**
     * Sets the item space to a given amount and divide it by two.
     *
     * @param space the full amount of the item space
     */
    public void setItemSpace(int space) {
        mItemSpace = space / 2;
    }

    /**
     * Sets the textSize of the command name to a given value in px.
     *
     * @param commandTextSize the textSize in px
     */
    public void setCommandTextSize(int commandTextSize) {
        this.mCommandTextSize = commandTextSize;
        mCommand.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCommandTextSize);
    }

    /**
     * Sets the height of the view above the command name where some spaces or custom views can be
     * added.
     *
     * @param commandTopSpace the height in px
     */
    public void setCommandTopSpace(int commandTopSpace) {
        mCommandTopSpace.getLayoutParams().height = commandTopSpace;
        requestLayout();
    }

    /**
     * Sets the textSize of the command state to the given value in px.
     *
     * @param stateTextSize the textSize in px
     */
    public void setStateTextSize(int stateTextSize) {
        this.mStateTextSize = stateTextSize;
        mState.setTextSize(TypedValue.COMPLEX_UNIT_PX, mStateTextSize);
    }

    /**
     * Sets the visibility of the TextView where the state is shown.
     *
     * @param visibility the visibility mode to be set (as in android.view.View.setVisibility())
     */
    public void setStateVisibility(int visibility) {
        mState.setVisibility(visibility);
    }

    /**
     * Defines if snap (center if no further movement happens) should be used and resets the delay
     * time to {@value DEFAULT_SNAP_DELAY_MILLIS}.
     *
     * @param useSnap true if snapping should be used
     */
    public void setUseSnap(boolean useSnap) {
        setUseSnap(useSnap, DEFAULT_SNAP_DELAY_MILLIS);
    }

    /**
     * Defines if snap (center if no further movement happens) should be used and sets the delay
     * to a given value.
     *
     * @param useSnap  true if snapping should be used
     * @param snapTime the time that must lay between two movements.
     */
    public void setUseSnap(boolean useSnap, long snapTime) {
        mUseSnap = useSnap;
        mSnapTime = snapTime;
    }

    /**
     * Set whether the index sent with the {@link #ACTION_SPEECH_EVENT} should be used to detect the
     * command that has been selected. If you have duplicate names and use the index it might try
     * to select a false item on given position. This only works if you create all commands
     * with the real index.
     *
     * @param useWearHFIndex whether the {@link #ACTION_SPEECH_EVENT} event with Wear HF index
     *                       should be used.
     */
    public void setUseWearHFIndex(boolean useWearHFIndex) {
        this.mUseWearHFIndex = useWearHFIndex;
    }

    /**
     * Set the instance of HorizontalListView which should be used as a mirror. All scrolling is
     * applied to this as well.
     *
     * @param mirror a HorizontalListView instance serving as a mirror
     */
    void setMirrorRecyclerView(HorizontalListView mirror) {
        this.mMirror = mirror;
        mMirror.mIsMirror = true;
    }

    /**
     * Refreshes all voice commands if the off-screen registration of commands is used.
     */
    public void refreshVoiceCommands() {
        if (!mRegisterOffScreenCommands) {
            return;
        }

        final String voiceCommands = mAdapter.getVoiceCommands();

        // Set the description of the ListView to all current WearHF commands
        setContentDescription("hf_add_commands:" + voiceCommands);
    }

    /**
     * Checks if the HorizontalListView has commands or states and, if it has, show/hide their
     * respective views. Needs to be run on every change of the adapter.
     */
    private void checkCommandsVisibility() {
        // Check if we have commands
        this.mHasCommands = mAdapter.hasVisibleCommandsIntern();
        this.mHasStates = mAdapter.hasVisibleStatesIntern();

        mCommand.setVisibility(mHasCommands ? View.VISIBLE : View.GONE);
        mState.setVisibility(mHasStates ? View.VISIBLE : View.GONE);

        requestLayout();
    }

    private void onItemsChanged() {
        refreshVoiceCommands();
        checkCommandsVisibility();
        mRecyclerView.post(this::recalculateAnimations);
    }

    private void computeSpeedModifier(View firstVisibleElement, View lastVisibleElement) {
        // With fewer than three children there is no need for re-calculation.
        if (mRecyclerView.getChildCount() < 3) {
            return;
        }

        if (firstVisibleElement == null) {
            return;
        }

        int left = getPositionFromView(firstVisibleElement);
        int right = getPositionFromView(lastVisibleElement);

        if ((left < 0) || (right < 0)) {
            return;
        }

        // Number of element steps between the first and the last visible element.
        int elementCount = right - left;
        float elementWidth = (lastVisibleElement.getX() - firstVisibleElement.getX()) / elementCount;

        double speedModifier = ((mAdapter.getItemCount() * elementWidth) * DEFAULT_SPEED_MODIFIER)
                / DEFAULT_SCROLLABLE_AREA;

        mSpeedModifier = (speedModifier > MINIMUM_SPEED_MODIFIER) ? speedModifier : MINIMUM_SPEED_MODIFIER;
    }

    /**
     * Gets the set tag (position) of the View.
     *
     * @param view the view whose tag (position) should be read
     * @return the tag in View if set and an Integer, -1 in every other case
     */
    private int getPositionFromView(View view) {
        final Object tag = view.getTag(R.id.view_pos);
        return ((tag instanceof Integer) ? (Integer) tag : -1);
    }

    private void recalculateAnimations() {

        if (mMirror != null) {
            RecyclerView mirrorRV = mMirror.getRecyclerView();
            mirrorRV.post(mMirror::recalculateAnimations);
        }

        if (!mIsMirror) {
            mScrollHandler.removeCallbacks(mCenterItems);
        }

        // We need the width of the whole view
        final int width = this.getWidth();
        final float maxDiff = width / 5f;
        float lastDiff = Float.MAX_VALUE;
        ContainerViewHolder center = null;

        final float viewStart = this.getX();
        final float viewEnd = this.getX() + this.getWidth();

        int centerPos = -1;

        View firstVisibleElement = null;
        View lastVisibleElement = null;

        int first = -1;
        int last = -1;

        // Loop through all currently displayed children
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            final View child = mRecyclerView.getChildAt(i);

            final float diff = ContainerViewHolder.getMiddleTransformDiff(child, width);

            if (diff < maxDiff) {
                final float percentage = ContainerViewHolder.getMiddleTransformPercent(diff, maxDiff);
                final ContainerViewHolder childVh = (ContainerViewHolder) mRecyclerView.getChildViewHolder(child);

                // Space objects should not be animated.
                if (childVh.isSpace) {
                    continue;
                }

                // Apply the transformation
                childVh.setMiddleTransformPercent(percentage);

                if (diff < lastDiff) {
                    center = childVh;
                    centerPos = i;
                    lastDiff = diff;
                }
            } else {
                final ContainerViewHolder childVh = (ContainerViewHolder) mRecyclerView.getChildViewHolder(child);

                // Space objects do not get a Transformation and should not get reset.
                if (childVh.isSpace) {
                    continue;
                }

                // Reset the animations as we do not want to have a transformation applied.
                childVh.reset();
            }

            if ((child.getX() >= viewStart) && (child.getX() <= viewEnd)
                    && (child.getTag(R.id.view_type) != HorizontalListAdapter.TAG_VIEW_TYPE_SPACE)) {
                if ((firstVisibleElement == null) || (firstVisibleElement.getX() > child.getX())) {
                    firstVisibleElement = child;
                    first = i;
                }

                if ((lastVisibleElement == null) || (lastVisibleElement.getX() < child.getX())) {
                    lastVisibleElement = child;
                    last = i;
                }
            }
        }

        computeSpeedModifier(firstVisibleElement, lastVisibleElement);

        // Override our view with the center view
        if (center != null) {

            if (mViewAnimator != null) {
                final int finalStart = first - 1;  // Also animate one item before the first visible one
                final int finalEnd = last + 1; // Also animate one item after the last visible one
                final float middleGrowPercentage = mViewAnimator.getMiddleGrowth();
                final float shiftWidth = center.itemView.getWidth() * middleGrowPercentage / 2;

                // Skip the shifting on very small growths (e.g. width = 0)
                if (shiftWidth > .99f) {
                    for (int i = finalStart; i <= finalEnd; i++) {
                        View child = mRecyclerView.getChildAt(i);
                        if (child != null) {
                            if (i < centerPos) {
                                child.setTranslationX(-shiftWidth);
                            } else if (i == centerPos) {
                                child.setTranslationX(0);
                            } else {
                                child.setTranslationX(shiftWidth);
                            }
                        }
                    }
                }

            }

            if (mAdapter.hasVisibleCommands()) {
                mCommand.setText(center.command.getText().toString());
            }

            if (mAdapter.hasVisibleStates()) {
                mState.setText(center.state.getText());
            }

            if (center != mMiddleElement) {
                if (mAdapter != null) {
                    mAdapter.onViewCentered(center.original);
                }

                mMiddleElement = center;
            }

            if (mUseSnap && !mIsMirror) {
                mScrollHandler.postDelayed(mCenterItems, mSnapTime);
            }
        }
    }

    private void registerReceiver() {
        if (mRegisterOffScreenCommands && !mIsAsrReceiverRegistered) {
            mIsAsrReceiverRegistered = true;
            getContext().registerReceiver(mAsrReceiver, new IntentFilter(ACTION_SPEECH_EVENT));
        }
    }

    private void unregisterReceiver() {
        if (mIsAsrReceiverRegistered) {
            getContext().unregisterReceiver(mAsrReceiver);
            mIsAsrReceiverRegistered = false;
        }
    }

    private static class HorizontalSmoothScroller extends LinearSmoothScroller {

        private RecyclerView mRecyclerView;
        private boolean mInstantScroll;

        HorizontalSmoothScroller(RecyclerView rv) {
            this(rv, false);
        }

        HorizontalSmoothScroller(RecyclerView rv, boolean instantScroll) {
            super(rv.getContext());
            this.mRecyclerView = rv;
            this.mInstantScroll = instantScroll;
        }

        @Override
        protected int calculateTimeForScrolling(int dx) {
            if (mInstantScroll) {
                return super.calculateTimeForScrolling(dx);
            }
            return super.calculateTimeForScrolling(dx);
        }

        @Override
        public int calculateDxToMakeVisible(View view, int snapPreference) {
            final float viewLeftToBeShown = mRecyclerView.getX() + (mRecyclerView.getWidth() / 2f) - (view.getWidth() / 2f);
            final float smoothDistToScroll = viewLeftToBeShown - view.getX();
            return Math.round(smoothDistToScroll);
        }
    }
}

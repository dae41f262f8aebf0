/*
 * Wraps a subclass's item callbacks in an internal RecyclerView.Adapter that adds one blank spacer
 * item at each end of the list, so the first and last real items can sit in the middle of a
 * horizontal list. Each real item is inflated inside a container layout. That container holds the
 * subclass's own view holder plus command text, state text and an arrow. Positions shift by one
 * between the internal adapter and the subclass. Every notify method first refreshes the cached
 * visibility flags and then forwards the shifted position to the internal adapter, and binding
 * reads those flags. The host list supplies the width through onWidthChanged and a HeightHelper
 * through setHeightHelper.
 */
package com.dorritix.views.listcontrol;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dorritix.views.listcontrol.animators.ContainerViewAnimator;
import com.dorritix.views.listcontrol.animators.DropDownAnimator;
import com.dorritix.views.listcontrol.util.HeightHelper;

import java.util.ArrayList;

public abstract class HorizontalListAdapter<VH extends ViewHolder> implements HorizontalAdapter<VH> {

    /**
     * Reserved for the spacers; getItemViewType throws if the subclass returns this same value for
     * a real item.
     */
    public final static int VIEW_TYPE_SPACE = Integer.MIN_VALUE;
    /**
     * Stored under R.id.view_type, so each created view records whether it is a spacer or a
     * content container.
     */
    public final static Object TAG_VIEW_TYPE_SPACE = "space";
    public final static Object TAG_VIEW_TYPE_CONTAINER = "container";

    private final Context mContext;
    private LayoutInflater mLayoutInflater;

    private HeightHelper mTopHelper;
    /**
     * Spacers are made half this wide, so a list 400 pixels wide gets 200-pixel spacers.
     */
    private int mListWidth;
    /**
     * Holds every spacer view created, so onWidthChanged can resize them after the width changes.
     */
    private ArrayList<View> mSpaces = new ArrayList<>();

    private ContainerViewAnimator<VH> mContainerViewAnimator;
    /**
     * These three flags are written only by reCacheViewVisibility and read during binding; until
     * it first runs they stay false.
     */
    private boolean mHasVisibleCommands;
    private boolean mHasVisibleStates;
    private boolean mHasVisibleArrows;

    private RecyclerView.Adapter<ContainerViewHolder<VH>> mAdapter = new RecyclerView.Adapter<ContainerViewHolder<VH>>() {

        @Override
        public ContainerViewHolder<VH> onCreateViewHolder(ViewGroup parent, int viewType) {
            // A spacer is a bare View one pixel high, sized from the width known at creation; if
            // that width is still 0, the spacer stays 0 wide until onWidthChanged.
            if (viewType == VIEW_TYPE_SPACE) {
                View v = new View(mContext);
                v.setTag(R.id.view_type, TAG_VIEW_TYPE_SPACE);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(mListWidth / 2, 1);
                v.setLayoutParams(params);
                mSpaces.add(v);
                return new ContainerViewHolder<>(v);

            } else {
                View v = mLayoutInflater.inflate(R.layout.container_view_holder, parent, false);
                v.setTag(R.id.view_type, TAG_VIEW_TYPE_CONTAINER);
                // inflate and attach views to clean view container
                final RelativeLayout containerView = v.findViewById(R.id.container);
                final VH innerViewHolder = HorizontalListAdapter.this.onCreateViewHolder(containerView, viewType);
                // Copies the inner view's own width and height into RelativeLayout params, so
                // centering it does not change its size.
                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(innerViewHolder.itemView.getLayoutParams());
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                containerView.addView(innerViewHolder.itemView, params);

                // The outer and inner holders reference each other, and each container shares the
                // adapter's one animator.
                final ContainerViewHolder<VH> containerViewHolder = new ContainerViewHolder<>(v, innerViewHolder, mTopHelper);
                containerViewHolder.animation = mContainerViewAnimator;
                innerViewHolder.container = containerViewHolder;

                // Schedules a second layout request on the view's message queue, so it runs after
                // this holder has been returned.
                v.post(v::requestLayout);
                // Clicks report the item index, not the layout position: layout position 1 becomes
                // item 0. Spacers get no click listener.
                v.setOnClickListener(v1 -> HorizontalListAdapter.this.onCommand((translatePositionOut(containerViewHolder.getLayoutPosition()))));
                return containerViewHolder;
            }
        }

        @Override
        public void onBindViewHolder(ContainerViewHolder<VH> holder, int position) {
            // Tags the raw internal position, spacers included.
            holder.itemView.setTag(R.id.view_pos, position);
            if (isEmptySpace(position)) {
                return;
            }
            int pos = translatePositionOut(position);
            HorizontalListAdapter.this.onBindViewHolder(holder.original, pos);
            final String command = getDisplayText(pos);
            // Command text shows only when this item has text and at least one item in the list
            // has a command. It stays INVISIBLE, keeping its space, when forced or when other
            // items do have commands, and is GONE otherwise. The accessibility description uses
            // getCommand even when getDisplayText differs.
            if (command != null && mHasVisibleCommands) {
                holder.command.setVisibility(View.VISIBLE);
                holder.command.setText(command);
                holder.command.setContentDescription(getCommand(pos));
            } else if (forceInvisibleCommands() || mHasVisibleCommands) {
                holder.command.setVisibility(View.INVISIBLE);
                holder.command.setText("");
            } else {
                holder.command.setVisibility(View.GONE);
                holder.command.setText("");
            }

            final String state = getState(pos);
            if (state != null && mHasVisibleStates) {
                holder.state.setVisibility(View.VISIBLE);
                holder.state.setText(state);
            } else if (forceInvisibleStates() || mHasVisibleStates) {
                holder.state.setVisibility(View.INVISIBLE);
                holder.state.setText("");
            } else {
                holder.state.setVisibility(View.GONE);
                holder.state.setText("");
            }

            // The arrow follows the same three-way rule as the command and state texts.
            if (showMoreOptionsArrow(pos) && mHasVisibleArrows) {
                holder.setShowArrow(View.VISIBLE);
            } else if (forceInvisibleArrows() || mHasVisibleArrows) {
                holder.setShowArrow(View.INVISIBLE);
            } else {
                holder.setShowArrow(View.GONE);
            }
            holder.reset();
        }

        @Override
        public void onViewRecycled(ContainerViewHolder<VH> holder) {
            // Spacer holders are built with only a view at creation, so lifecycle callbacks stop
            // here instead of passing an inner holder on.
            if (holder.getItemViewType() == VIEW_TYPE_SPACE) {
                return;
            }
            HorizontalListAdapter.this.onViewRecycled(holder.original);
        }

        @Override
        public boolean onFailedToRecycleView(ContainerViewHolder<VH> holder) {
            if (holder.getItemViewType() == VIEW_TYPE_SPACE) {
                // Spacer views are never forced to recycle.
                return false;
            }
            return HorizontalListAdapter.this.onFailedToRecycleView(holder.original);
        }

        @Override
        public void onViewAttachedToWindow(ContainerViewHolder<VH> holder) {
            if (holder.getItemViewType() == VIEW_TYPE_SPACE) {
                return;
            }
            HorizontalListAdapter.this.onViewAttachedToWindow(holder.original);
        }

        @Override
        public void onViewDetachedFromWindow(ContainerViewHolder<VH> holder) {
            if (holder.getItemViewType() == VIEW_TYPE_SPACE) {
                return;
            }
            HorizontalListAdapter.this.onViewDetachedFromWindow(holder.original);
        }

        @Override
        public int getItemCount() {
            // + left and right sections to center first and last item in list
            return HorizontalListAdapter.this.getItemCount() + 2;
        }

        @Override
        public long getItemId(int position) {
            // Both spacers report NO_ID, so with stable ids turned on they share the same id.
            if (isEmptySpace(position)) {
                return RecyclerView.NO_ID;
            }
            return HorizontalListAdapter.this.getItemId(translatePositionOut(position));
        }

        @Override
        public int getItemViewType(int position) {
            if (isEmptySpace(position)) {
                return VIEW_TYPE_SPACE;
            }
            // The subclass sees the shifted index, so its position 0 is internal position 1.
            int viewType = HorizontalListAdapter.this.getItemViewType(translatePositionOut(position));
            if (viewType == VIEW_TYPE_SPACE) {
                throw new IllegalStateException("The type " + viewType + "is reserved for HorizontalListAdapter#VIEW_TYPE_SPACE. " +
                        "Please chose another number to represent your view type.");
            }
            return viewType;
        }

        // With 3 subclass items the internal count is 5, and positions 0 and 4 are the spacers.
        private boolean isEmptySpace(int position) {
            return position == 0 || position == HorizontalListAdapter.this.getItemCount() + 1; // +1 because of first empty space
        }
    };

    /**
     * Creates an Adapter for a {@link HorizontalListView}.
     *
     * @param context   the Context.
     * @param animation a {@link ContainerViewAnimator}.
     */
    public HorizontalListAdapter(Context context, ContainerViewAnimator<VH> animation) {
        // The inflater is fetched once here and reused for every container view and by
        // getLayoutInflater.
        mContext = context;
        mContainerViewAnimator = animation;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Creates an Adapter for a {@link HorizontalListView}.
     * {@link DropDownAnimator} will be used as a default {@link ContainerViewAnimator}.
     *
     * @param context the Context.
     */
    public HorizontalListAdapter(Context context) {
        // we use drop down animation as default animation
        this(context, new DropDownAnimator<>());
    }

    /**
     * The lifecycle hooks below are empty defaults. Spacers never reach them.
     */
    @Override
    public void onViewRecycled(VH holder) {
    }

    @Override
    public boolean onFailedToRecycleView(VH holder) {
        return false;
    }

    @Override
    public void onViewAttachedToWindow(VH holder) {
    }

    @Override
    public void onViewDetachedFromWindow(VH holder) {
    }

    @Override
    public void onViewCentered(VH holder) {
    }

    @Override
    public long getItemId(int position) {
        // The default gives no stable ids; subclasses that enable stable ids should override this.
        return RecyclerView.NO_ID;
    }

    @Override
    public int getItemViewType(int position) {
        // The default of 0 never collides with VIEW_TYPE_SPACE.
        return 0;
    }

    @Override
    public String getDisplayText(int position) {
        // By default the shown text is the voice command itself.
        return getCommand(position);
    }

    @Override
    public String getState(int position) {
        return null;
    }

    /**
     * Read both for each bound item and by hasVisibleArrowsIntern for the whole list.
     */
    public boolean showMoreOptionsArrow(int position) {
        return false;
    }

    /**
     * Each notify method recomputes the visibility flags before forwarding, so the rebinds it
     * triggers use flags that match the current data.
     */
    @Override
    public final void notifyDataSetChanged() {
        reCacheViewVisibility();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public final void notifyItemChanged(int position) {
        reCacheViewVisibility();
        // Item 2 is forwarded as internal position 3. Range counts pass through unchanged because
        // the shift moves the whole range.
        mAdapter.notifyItemChanged(translatePositionIn(position));
    }

    @Override
    public final void notifyItemRangeChanged(int positionStart, int itemCount) {
        reCacheViewVisibility();
        mAdapter.notifyItemRangeChanged(translatePositionIn(positionStart), itemCount);
    }

    @Override
    public final void notifyItemInserted(int position) {
        reCacheViewVisibility();
        mAdapter.notifyItemInserted(translatePositionIn(position));
    }

    @Override
    public final void notifyItemMoved(int fromPosition, int toPosition) {
        reCacheViewVisibility();
        // Both ends of the move are shifted by the same spacer offset.
        mAdapter.notifyItemMoved(translatePositionIn(fromPosition), translatePositionIn(toPosition));
    }

    @Override
    public final void notifyItemRangeInserted(int positionStart, int itemCount) {
        reCacheViewVisibility();
        mAdapter.notifyItemRangeInserted(translatePositionIn(positionStart), itemCount);
    }

    @Override
    public final void notifyItemRemoved(int position) {
        reCacheViewVisibility();
        mAdapter.notifyItemRemoved(translatePositionIn(position));
    }

    @Override
    public final void notifyItemRangeRemoved(int positionStart, int itemCount) {
        reCacheViewVisibility();
        mAdapter.notifyItemRangeRemoved(translatePositionIn(positionStart), itemCount);
    }

    @Override
    public boolean hasStableIds() {
        // Stable-id state lives on the internal adapter, the one the RecyclerView actually uses.
        return mAdapter.hasStableIds();
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        mAdapter.setHasStableIds(hasStableIds);
    }

    @Override
    public boolean hasVisibleCommands() {
        // Returning true only permits commands; hasVisibleCommandsIntern also needs at least one
        // item with a non-null command.
        return true;
    }

    @Override
    public boolean hasVisibleStates() {
        return true;
    }

    public boolean hasVisibleArrows() {
        return true;
    }

    /**
     * When true, empty command views keep their space as INVISIBLE instead of GONE, even when no
     * item in the list has a command.
     */
    public boolean forceInvisibleCommands() {
        return false;
    }

    public boolean forceInvisibleStates() {
        return false;
    }

    public boolean forceInvisibleArrows() {
        return false;
    }

    @Override
    public boolean useWearHFSelectItemCommands() {
        return false;
    }

    @Override
    public LayoutInflater getLayoutInflater() {
        return mLayoutInflater;
    }

    @Override
    public ContainerViewAnimator<VH> getContainerViewAnimator() {
        return mContainerViewAnimator;
    }

    /**
     * The list view must be given this wrapped adapter, not the subclass itself, because only it
     * includes the spacers.
     */
    public final RecyclerView.Adapter<ContainerViewHolder<VH>> getInternalAdapter() {
        return mAdapter;
    }

    /**
     * Each call scans every item up to three times, once per decoration type.
     */
    public final void reCacheViewVisibility() {
        mHasVisibleCommands = hasVisibleCommandsIntern();
        mHasVisibleStates = hasVisibleStatesIntern();
        mHasVisibleArrows = hasVisibleArrowsIntern();
    }

    /**
     * Joins the non-blank commands with '|'. Commands "a", null and "b" give "a|b", or "#a|#b"
     * when useWearHFSelectItemCommands is true. Commands that are empty or only whitespace are
     * skipped.
     */
    final String getVoiceCommands() {
        final int count = getItemCount();
        final StringBuilder cmds = new StringBuilder();
        boolean multiple = false;
        for (int i = 0; i < count; i++) {
            final String cmd = getCommand(i);
            if (cmd != null && !cmd.trim().isEmpty()) {
                if (multiple) {
                    cmds.append('|');
                } else {
                    multiple = true;
                }
                if (useWearHFSelectItemCommands()) {
                    cmds.append('#');
                }
                cmds.append(cmd);
            }
        }
        return cmds.toString();
    }

    /**
     * Only the first item whose command equals the given text exactly is fired; with no match
     * nothing happens. The command must not be null, since equals is called on it.
     */
    final void onVoiceCommand(String command) {
        for (int i = 0; i < getItemCount(); i++) {
            if (command.equals(getCommand(i))) {
                onCommand(i);
                return;
            }
        }
    }

    final void setHeightHelper(HeightHelper helper) {
        mTopHelper = helper;
    }

    /**
     * Resizes existing spacers in place and stores the width for spacers created later. A width of
     * 401 gives 200, because integer division rounds down.
     */
    final void onWidthChanged(int width) {
        mListWidth = width;
        int halfWidth = width / 2;
        for (View space : mSpaces) {
            space.getLayoutParams().width = halfWidth;
        }
    }

    /**
     * Returns false when commands are disabled, otherwise true as soon as any item has a non-null
     * command; even an empty string counts.
     */
    final boolean hasVisibleCommandsIntern() {
        if (!hasVisibleCommands()) {
            return false;
        }
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            if (getCommand(i) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same rule as for commands, applied to getState.
     */
    final boolean hasVisibleStatesIntern() {
        if (!hasVisibleStates()) {
            return false;
        }
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            if (getState(i) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same rule again, applied to showMoreOptionsArrow.
     */
    final boolean hasVisibleArrowsIntern() {
        if (!hasVisibleArrows()) {
            return false;
        }
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            if (showMoreOptionsArrow(i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns a subclass index into an internal position by skipping the leading spacer.
     */
    static int translatePositionIn(int position) {
        return position + 1;
    }

    /**
     * Turns an internal position into a subclass index. Internal position 0, the leading spacer,
     * gives -1.
     */
    static int translatePositionOut(int position) {
        return position - 1;
    }
}

package com.dorritix.views.listcontrol;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dorritix.views.listcontrol.animators.ContainerViewAnimator;

/**
 * Interface implementation of most of the RecyclerView.Adapter.
 *
 * @param <VH> The ViewHolder for this adapter
 */
public interface HorizontalAdapter<VH extends ViewHolder> {

    /**
     * @see RecyclerView.Adapter#onCreateViewHolder(ViewGroup, int)
     */
    VH onCreateViewHolder(ViewGroup parent, int viewType);

    /**
     * @see RecyclerView.Adapter#onBindViewHolder(ViewHolder, int)
     */
    void onBindViewHolder(VH holder, int position);

    /**
     * @see RecyclerView.Adapter#getItemCount()
     */
    int getItemCount();

    /**
     * @see RecyclerView.Adapter#getItemId(int)
     */
    long getItemId(int position);

    /**
     * @see RecyclerView.Adapter#hasStableIds()
     */
    boolean hasStableIds();

    /**
     * @see RecyclerView.Adapter#setHasStableIds(boolean)
     */
    void setHasStableIds(boolean hasStableIds);

    /**
     * @see RecyclerView.Adapter#onViewRecycled(ViewHolder)
     */
    void onViewRecycled(VH holder);

    /**
     * @see RecyclerView.Adapter#onFailedToRecycleView(ViewHolder)
     */
    boolean onFailedToRecycleView(VH holder);

    /**
     * @see RecyclerView.Adapter#onViewAttachedToWindow(ViewHolder)
     */
    void onViewAttachedToWindow(VH holder);

    /**
     * @see RecyclerView.Adapter#onViewDetachedFromWindow(ViewHolder)
     */
    void onViewDetachedFromWindow(VH holder);

    /**
     * This method should be used if the view is in a visible center state.
     * @param holder The view holder that exists in the center.
     */
    void onViewCentered(VH holder);

    /**
     * @see RecyclerView.Adapter#getItemViewType(int)
     */
    int getItemViewType(int position);

    /**
     * The notify methods have the same signatures as those of RecyclerView.Adapter. A subclass of
     * it that implements this interface satisfies them through inheritance, with no extra code.
     */
    void notifyDataSetChanged();

    void notifyItemChanged(int position);

    void notifyItemRemoved(int position);

    /**
     * Both positions refer to the list as it was before the move.
     */
    void notifyItemMoved(int fromPosition, int toPosition);

    void notifyItemInserted(int position);

    void notifyItemRangeChanged(int positionStart, int itemCount);

    /**
     * The range starts at positionStart and spans itemCount items. For example, 3 and 2 cover
     * positions 3 and 4.
     */
    void notifyItemRangeInserted(int positionStart, int itemCount);

    void notifyItemRangeRemoved(int positionStart, int itemCount);

    /**
     * Returns the display text of the element at the given position.
     * @param position position of the element
     * @return name
     */
    String getDisplayText(int position);


    /**
     * Indexed by the same adapter position as getDisplayText and getState.
     */
    String getCommand(int position);

    /**
     * Returns the state of the element at the given position.
     * @param position position of the element
     * @return state
     */
    String getState(int position);

    /**
     * If you return true, then the commands of all views are displayed in the text field of the horizontal list
     * else no specific commands are included.
     */
    boolean useWearHFSelectItemCommands();

    /**
     * Called when an element is pressed. Gives you the position of that element in the list.
     * @param position position of the element
     */
    void onCommand(int position);

    /**
     * Returns the animator associated with this adapter.
     * @return an object of type ContainerViewAnimator <VH>
     */
    ContainerViewAnimator<VH> getContainerViewAnimator();

    /**
     * Returns the inflater that can be used to inflate the item views.
     */
    LayoutInflater getLayoutInflater();

    /**
     * Indicates if the status field will be visible.
     * @return true if it is visible
     */
    boolean hasVisibleStates();

    /**
     * Indicates if the command field will be visible.
     * @return true if it is visible
     */
    boolean hasVisibleCommands();
}

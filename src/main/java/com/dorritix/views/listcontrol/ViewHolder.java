package com.dorritix.views.listcontrol;

import android.view.View;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import com.dorritix.views.listcontrol.util.PositionTranslator;

/**
 * A ViewHolder holds a view that represents an item within a list.
 * It is rendered inside a container view managed by the list adapter.
 */

public class ViewHolder {

  /**
   * Internal reference to a container view that is used to render the actual view within it.
   */
  ContainerViewHolder container;

  /**
   * Optional extra mapping applied after the container position is converted by
   * HorizontalListAdapter. When null, the converted position is returned as is.
   */
  PositionTranslator positionTranslator;

  /**
   * The view item this ViewHolder is rendering.
   */
  public final View itemView;

  /**
   * Constructor for ViewHolder
   * @param itemView the view to render
   */
  public ViewHolder (@NonNull View itemView) {
    // Checked explicitly because @NonNull is only an annotation and does not stop a null at
    // runtime.
    if (itemView == null) {
      throw new IllegalArgumentException("itemView may not be null");
    }
    this.itemView = itemView;
  }

  /**
   * The layout position of the ViewHolder within the source list for its associated {@link ViewHolder#itemView}
   * @return Returns the layout position of the ViewHolder.
   */
  public int getLayoutPosition() {
    // A holder not yet placed in a container has no position.
    if (container == null) {
      return RecyclerView.NO_POSITION;
    }
    int position = container.getLayoutPosition();
    // NO_POSITION is checked before any conversion, so the sentinel is never altered.
    if (position == RecyclerView.NO_POSITION) return position;
    // The container reports positions in HorizontalListAdapter's own terms, and this converts them
    // back to source list positions before the optional translator runs.
    position = HorizontalListAdapter.translatePositionOut(position);
    return positionTranslator != null ? positionTranslator.translatePosition(position) : position;
  }

  /**
   * The adapter position of the ViewHolder within the source list for its associated {@link ViewHolder#itemView}
   * @return The adapter position of the ViewHolder.
   */
  public int getAdapterPosition() {
    if (container == null) {
      return RecyclerView.NO_POSITION;
    }
    int position = container.getAdapterPosition();
    if (position == RecyclerView.NO_POSITION) return position;
    position = HorizontalListAdapter.translatePositionOut(position);
    return positionTranslator != null ? positionTranslator.translatePosition(position) : position;
  }

  /**
   * The previous adapter position of the ViewHolder within the source list for its associated {@link ViewHolder#itemView}
   * @return the previous adapter position of the ViewHolder.
   */
  public int getOldPosition() {
    if (container == null) {
      return RecyclerView.NO_POSITION;
    }
    int position = container.getOldPosition();
    if (position == RecyclerView.NO_POSITION) return position;
    position = HorizontalListAdapter.translatePositionOut(position);
    return positionTranslator != null ? positionTranslator.translatePosition(position) : position;
  }

  /**
   * The item id according to the ViewHolder
   * @return the item id according to the ViewHolder.
   */
  public final long getItemId() {
    // Without a container there is no id, so NO_ID is returned, matching the default of getItemId
    // in the adapters.
    return container == null ? RecyclerView.NO_ID : container.getItemId();
  }

  /**
   * The layout type of the ViewHolder as per the ViewHolder.
   * @return the layout type according to the ViewHolder.
   */
  public final int getItemViewType() {
    // Without a container the view type falls back to 0, the same default the adapter's
    // getItemViewType returns.
    return container == null ? 0 : container.getItemViewType();
  }

  /**
   * Returns a string description of this ViewHolder.
   * @return a string description of this ViewHolder
   */
  @Override
  public String toString() {
    return container == null ? "ViewHolder with no container!" : container.toString();
  }
}

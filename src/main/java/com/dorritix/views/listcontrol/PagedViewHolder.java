/*
 * Reports an item's position across the whole paged list rather than within its page, by passing
 * each superclass position through a translator the page adapter attaches on creation; the InPage
 * getters return the untranslated values.
 */
package com.dorritix.views.listcontrol;

import android.view.View;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import com.dorritix.views.listcontrol.util.PositionTranslator;

public class PagedViewHolder extends ViewHolder {

  /**
   * Null until the page adapter's internal adapter sets it; while null, positions pass through
   * unchanged.
   */
  PositionTranslator pagedPositionTranslator;

  public PagedViewHolder(@NonNull View itemView) {
    super(itemView);
  }

  /**
   * Each translation rechecks the page count, which posts onCurrentPageChanged to the main thread.
   */
  @Override
  public int getLayoutPosition() {
    int layoutPosition = super.getLayoutPosition();
    // NO_POSITION must skip translation: on page 1 at 30 per page, -1 would become 29.
    if (layoutPosition == RecyclerView.NO_POSITION) return layoutPosition;
    return pagedPositionTranslator != null ?
      pagedPositionTranslator.translatePosition(layoutPosition) : layoutPosition;
  }

  @Override
  public int getAdapterPosition() {
    int adapterPosition = super.getAdapterPosition();
    if (adapterPosition == RecyclerView.NO_POSITION) return adapterPosition;
    return pagedPositionTranslator != null ?
      pagedPositionTranslator.translatePosition(adapterPosition) : adapterPosition;
  }

  @Override
  public int getOldPosition() {
    int oldPosition = super.getOldPosition();
    if (oldPosition == RecyclerView.NO_POSITION) return oldPosition;
    return pagedPositionTranslator != null ?
      pagedPositionTranslator.translatePosition(oldPosition) : oldPosition;
  }

  public int getInPageLayoutPosition() {
    return super.getLayoutPosition();
  }

  public int getInPageAdapterPosition() {
    return super.getAdapterPosition();
  }

  public int getInPageOldPosition() {
    return super.getOldPosition();
  }
}

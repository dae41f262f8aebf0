package com.dorritix.views.listcontrol;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.dorritix.views.listcontrol.animators.CenterMaximiseAnimator;
import com.dorritix.views.listcontrol.animators.ContainerViewAnimator;
import com.dorritix.views.listcontrol.util.PositionTranslator;

/**
 * A pagination mechanism for the HorizontalListAdapter.
 * This adapter paginates the items it provides to an internal HorizontalListAdapter.
 *
 * A chosen number of items from the provided adapter set is rendered per page (30 by default).
 */
public abstract class HorizontalPageAdapter<VH extends PagedViewHolder>
  implements HorizontalAdapter<VH> {

  private HorizontalAdapter<VH> mInternalAdapter;

  /**
   * Must stay above zero because every page count and page offset divides by it;
   * setMaxItemsPerPage ignores values of zero or less.
   */
  private int mMaxItemsPerPage = 30;

  private int mCurrentPage = 0;

  /**
   * -1 means no page range has been reported yet, so the first check always fires
   * onPageRangeChanged.
   */
  private int mPageRange = -1;

  /**
   * Page callbacks are posted to the main looper, so subclasses run them after the adapter call
   * that triggered them returns.
   */
  private final Handler mHandler = new Handler(Looper.getMainLooper());

  /**
   * Maps a position inside the current page to its position in the full list, e.g. 30 per page,
   * page 2, position 5 gives 65. Each call also clamps the current page if the list has shrunk,
   * and posts onCurrentPageChanged.
   */
  private PositionTranslator pagedPositionTranslator = (int position) -> {
      // Rounds up so a partial last page still counts, e.g. 65 items at 30 per page gives 3 pages.
      // An empty list counts as one page, as in getCurrentPageItemCount.
      int pageCount = Math.max(1, (int) Math.ceil((double) getItemCount() / mMaxItemsPerPage));
      checkCurrentPageChanged(pageCount);
      checkPageRangeChanged(pageCount);
      int start = mCurrentPage * mMaxItemsPerPage;
      return start + position;
  };

  public HorizontalPageAdapter(Context context) {
    this(context, new CenterMaximiseAnimator());
  }

  public HorizontalPageAdapter(
    Context context,
    ContainerViewAnimator<VH> animation) {
    initListAdapter(context, animation);
  }

  private void initListAdapter(
      Context context,
      ContainerViewAnimator<VH> animation) {
    // The internal adapter only ever sees the current page. Each in-page position it receives is
    // shifted by transformPosition before it reaches the subclass.
    this.mInternalAdapter = new HorizontalListAdapter<VH>(context, animation) {
      @Override
      public @NonNull
      VH onCreateViewHolder (@NonNull ViewGroup parent, int viewType){
        VH viewHolder = HorizontalPageAdapter.this.onCreateViewHolder(parent, viewType);
        // Gives each holder the paging translator, so its position getters report positions in the
        // full list rather than in the page.
        viewHolder.pagedPositionTranslator = HorizontalPageAdapter.this.pagedPositionTranslator;
        return viewHolder;
      }

      @Override
      public void onBindViewHolder(@NonNull VH holder, int position) {
        HorizontalPageAdapter.this.onBindViewHolder(holder, transformPosition(position));
      }

      @Override
      public void onCommand(int position) {
        HorizontalPageAdapter.this.onCommand(transformPosition(position));
      }

      @Override
      public void onViewRecycled(@NonNull VH holder) {
        HorizontalPageAdapter.this.onViewRecycled(holder);
      }

      @Override
      public boolean onFailedToRecycleView(@NonNull VH holder) {
        return HorizontalPageAdapter.this.onFailedToRecycleView(holder);
      }

      @Override
      public void onViewAttachedToWindow(@NonNull VH holder) {
        HorizontalPageAdapter.this.onViewAttachedToWindow(holder);
      }

      @Override
      public void onViewDetachedFromWindow(@NonNull VH holder) {
        HorizontalPageAdapter.this.onViewDetachedFromWindow(holder);
      }

      @Override
      public void onViewCentered(@NonNull VH holder) {
        HorizontalPageAdapter.this.onViewCentered(holder);
      }

      @Override
      public int getItemCount() {
        return HorizontalPageAdapter.this.getCurrentPageItemCount();
      }

      @Override
      public long getItemId(int position) {
        return HorizontalPageAdapter.this
          .getItemId(transformPosition(position));
      }

      @Override
      public int getItemViewType(int position) {
        return HorizontalPageAdapter.this
          .getItemViewType(transformPosition(position));
      }

      @Nullable
      @Override
      public String getCommand(int position) {
        return HorizontalPageAdapter.this
          .getCommand(transformPosition(position));
      }

      @Nullable
      @Override
      public String getDisplayText(int position) {
        return HorizontalPageAdapter.this
          .getDisplayText(transformPosition(position));
      }

      @Override
      public String getState(int position) {
        return HorizontalPageAdapter.this
          .getState(transformPosition(position));
      }

      // When the list is shorter than one page, positions pass through unchanged. Otherwise the
      // page start is added, e.g. 30 per page, page 1, position 4 gives 34.
      private int transformPosition(int position) {
        int itemCount = HorizontalPageAdapter.this.getItemCount();
        if (itemCount < mMaxItemsPerPage) {
          checkPageRangeChanged(1);
          return position;
        }
        int pageCount = (int) Math.ceil((double) itemCount / mMaxItemsPerPage);
        checkPageRangeChanged(pageCount);
        int start = mCurrentPage * mMaxItemsPerPage;
        return start + position;
      }

      @Override
      public boolean hasVisibleArrows() {
        // Arrows are always hidden on the inner list, whatever the subclass returns.
        return false;
      }

      @Override
      public boolean hasVisibleCommands() {
        return HorizontalPageAdapter.this.hasVisibleCommands();
      }

      @Override
      public boolean hasVisibleStates() {
        return HorizontalPageAdapter.this.hasVisibleStates();
      }

      @Override
      public boolean useWearHFSelectItemCommands() {
        return HorizontalPageAdapter.this.useWearHFSelectItemCommands();
      }
    };

  }

  public void onViewRecycled(@NonNull VH holder) {}

  public boolean onFailedToRecycleView(@NonNull VH holder) {
    return false;
  }

  public void onViewAttachedToWindow(@NonNull VH holder) {}

  public void onViewDetachedFromWindow(@NonNull VH holder) {}

  public void onViewCentered(@NonNull VH holder) {}

  public void notifyDataSetChanged() {
    mInternalAdapter.notifyDataSetChanged();
  }

  public void notifyItemChanged(int position) {
    // A change on another page is dropped, because only the current page is rendered.
    int pagePosition = translatePositionForCurrentPage(position);
    if (pagePosition != -1) {
      mInternalAdapter.notifyItemChanged(pagePosition);
    }
  }

  public void notifyItemRangeChanged(int positionStart, int itemCount) {
    // A change that touches the current page refreshes the whole page rather than single items.
    if (isRangeInVisiblePage(positionStart, positionStart + itemCount)) {
      mInternalAdapter.notifyDataSetChanged();
    }
  }

  public void notifyItemInserted(int position) {
    int pagePosition = translatePositionForCurrentPage(position);
    if (pagePosition != -1) {
      // A page followed by another stays full, so its items from the insert on change instead.
      if (getItemCount() - mCurrentPage * mMaxItemsPerPage > mMaxItemsPerPage) {
        mInternalAdapter.notifyItemRangeChanged(pagePosition, getCurrentPageItemCount() - pagePosition);
      } else {
        mInternalAdapter.notifyItemInserted(pagePosition);
      }
    }
  }

  /**
   * Puts the bounds in ascending order for the range check. Moving an item onto its own position
   * changes nothing, so nothing is notified.
   */
  public void notifyItemMoved(int fromPosition, int toPosition) {
    int rangeStart, rangeEnd;
    if (fromPosition < toPosition) {
      rangeStart = fromPosition;
      rangeEnd = toPosition;
    } else if (fromPosition == toPosition) {
      return;
    } else {
      rangeStart = toPosition;
      rangeEnd = fromPosition;
    }
    if (isRangeInVisiblePage(rangeStart, rangeEnd)) {
      mInternalAdapter.notifyDataSetChanged();
    }
  }

  /**
   * An insertion can shift every later item across page boundaries, so the whole page is
   * refreshed.
   */
  public void notifyItemRangeInserted(int positionStart, int itemCount) {
    //TODO: can be improved to only notify the number of items to render until the end of the page.
    mInternalAdapter.notifyDataSetChanged();
  }

  public void notifyItemRemoved(int position) {
    int pagePosition = translatePositionForCurrentPage(position);
    if (pagePosition != -1) {
      mInternalAdapter.notifyItemRemoved(pagePosition);
    }
  }

  public void notifyItemRangeRemoved(int positionStart, int itemCount) {
    //TODO: can be improved to only notify some items until the end of the page
    mInternalAdapter.notifyDataSetChanged();
  }

  public long getItemId (int position) {
    return RecyclerView.NO_ID;
  }

  public int getItemViewType(int position) {
    return 0;
  }

  @Nullable
  public String getDisplayText(int position) {
    // By default the display text is the command text.
    return getCommand(position);
  }

  public String getState (int position) {
    return null;
  }

  public boolean hasStableIds() {
    return mInternalAdapter.hasStableIds();
  }

  public void setHasStableIds(boolean hasStableIds) {
    mInternalAdapter.setHasStableIds(hasStableIds);
  }

  public boolean hasVisibleCommands() {
    return true;
  }

  public boolean hasVisibleStates() {
    return true;
  }

  public boolean useWearHFSelectItemCommands() {
    return false;
  }

  /**
   * Allows navigation to a specified page
   *
   * @param currentPage
   *  The page number to set
   *
   * @return true if change successful.
   */
  public boolean setCurrentPage(int currentPage) {
    // Returns false without notifying for the page already shown, a negative page, or one past the
    // last page. For example, 65 items at 30 per page allows pages 0 to 2.
    if (currentPage == mCurrentPage) return false;
    if (currentPage < 0) return false;

    int pageCount = (int) Math.ceil((double) getItemCount() / mMaxItemsPerPage);
    if (currentPage >= pageCount) return false;

    mCurrentPage = currentPage;

    notifyDataSetChanged();

    // The callback reads mCurrentPage when it runs, not when it is posted.
    mHandler.post(() -> onCurrentPageChanged(mCurrentPage));

    return true;
  }

  /**
   * Gets number of items per page
   * @return Item maximum per page.
   */
  public int getMaxItemsPerPage() {
    return mMaxItemsPerPage;
  }

  /**
   * Get the count of items for current page.
   * @return count of items for current page.
   */
  public int getCurrentPageItemCount() {
    int itemCount = getItemCount();

    // Also covers an empty list, which returns 0 and is reported as a range of one page.
    if (itemCount < mMaxItemsPerPage) {
      checkPageRangeChanged(1);
      return itemCount;
    }

    int pageCount = (int) Math.ceil((double) itemCount / mMaxItemsPerPage);
    checkPageRangeChanged(pageCount);

    // The last page holds the remainder, e.g. 65 items at 30 per page leaves 5. An exact multiple
    // such as 60 leaves 0, which means a full page.
    if (mCurrentPage == (pageCount - 1)) {
      int itemsOnLastPage = itemCount % mMaxItemsPerPage;
      return itemsOnLastPage == 0 ? mMaxItemsPerPage : itemsOnLastPage;
    }
    return mMaxItemsPerPage;
  }

  public LayoutInflater getLayoutInflater() {
    return mInternalAdapter.getLayoutInflater();
  }

  public ContainerViewAnimator<VH> getContainerViewAnimator() {
    return mInternalAdapter.getContainerViewAnimator();
  }


  public abstract void onCurrentPageChanged(int currentPage);
  public abstract void onPageRangeChanged(int pageRange);

  /**
   * Set the maxItemsPerPage.
   *
   * @param maxItemsPerPage
   *  The count of items wanted per page.
   */
  public void setMaxItemsPerPage(int maxItemsPerPage) {
    // Zero or negative values are ignored, which keeps the page arithmetic free of division by
    // zero.
    if (maxItemsPerPage <= 0) {
      return;
    }
    mMaxItemsPerPage = maxItemsPerPage;
    notifyDataSetChanged();
  }

  /**
   * Pulls the current page back to the last page when the page count has shrunk.
   * onCurrentPageChanged is posted on every call, whether or not the page was clamped. The list
   * may be computing its layout, so the refresh is posted too.
   */
  private void checkCurrentPageChanged(int pageCount) {
    if (mCurrentPage >= pageCount) {
      mCurrentPage = pageCount - 1;
      mHandler.post(this::notifyDataSetChanged);
    }
    mHandler.post(() -> onCurrentPageChanged(mCurrentPage));
  }

  /**
   * Acts only when the page count differs from the last one reported. The current page is clamped
   * first, so its callback is queued ahead of onPageRangeChanged.
   */
  private void checkPageRangeChanged(int pageRange) {
    if (mPageRange == pageRange) return;
    checkCurrentPageChanged(pageRange);
    mPageRange = pageRange;
    mHandler.post(() -> onPageRangeChanged(pageRange));
  }

  /**
   * For a position in the list to be rendered, transform the position to be a position within the current page
   * @param globalPosition
   *  The position that has been changed for a given list
   * @return
   *  - The transformed position as if within the current sub list
   *  - -1 if the position is not within the current sub list.
   */
  private int translatePositionForCurrentPage(int globalPosition) {
    // Example: 30 per page on page 1, global position 45 gives 15, and global position 10 gives
    // -1. A list shorter than one page returns the position unchanged.
    int itemCount = getItemCount();
    if (itemCount < mMaxItemsPerPage) {
      checkPageRangeChanged(1);
      return globalPosition;
    }
    int pageCount = (int) Math.ceil((double) itemCount / mMaxItemsPerPage);
    checkPageRangeChanged(pageCount);
    int position;
    int pageForIndex = globalPosition / mMaxItemsPerPage;
    if (pageForIndex == mCurrentPage) {
      position = globalPosition % mMaxItemsPerPage;
    } else {
      position = -1;
    }
    return position;
  }

  /**
   * Evaluate whether there are any changes in the range of indices provided that reside within the current page.
   * @param rangeStart
   *  The start of the range of indices that have been changed
   * @param rangeEnd
   *  The end of the range of indices that have been changed
   * @return
   *  - True if indices within provided range are rendered within the current page
   *  - False otherwise
   */
  private boolean isRangeInVisiblePage(int rangeStart, int rangeEnd) {
    // The current page covers the half-open range from pageStart up to pageEnd. Returns true if
    // the range meets it, including a range that spans it, e.g. 65 items at 30 per page puts
    // page 2 at 60 to 65. rangeEnd may equal pageStart, since a move's range ends at an item.
    int itemCount = getItemCount();
    if (itemCount < mMaxItemsPerPage) {
      checkPageRangeChanged(1);
      return (rangeStart >= 0 && rangeStart < itemCount) || ((rangeStart < rangeEnd) && (rangeEnd <= itemCount));
    }
    int pageCount = (int) Math.ceil((double) itemCount / mMaxItemsPerPage);
    checkPageRangeChanged(pageCount);
    int pageStart = mCurrentPage * mMaxItemsPerPage;
    int pageEnd;
    if (mCurrentPage == (pageCount - 1)) {
      pageEnd = itemCount;
    } else {
      pageEnd = (mCurrentPage + 1) * mMaxItemsPerPage;
    }
    return rangeStart < pageEnd && rangeEnd >= pageStart;
  }

  /**
   * Final, so subclasses cannot swap out the adapter that does the paging.
   */
  public final HorizontalAdapter<VH> getInternalAdapter() {
    return mInternalAdapter;
  }
}

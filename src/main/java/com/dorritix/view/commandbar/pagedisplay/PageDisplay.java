package com.dorritix.view.commandbar.pagedisplay;

import android.content.Context;
import android.util.AttributeSet;

import com.dorritix.commandbar.R;
import com.dorritix.internal.utils.Functional;
import com.dorritix.internal.utils.android.ViewWrapper;
import com.dorritix.view.commandbar.Action;
import com.dorritix.view.commandbar.actionbar.ActionBar;

/**
 * A custom view which displays the current page along with
 * the command to jump to a specific page.
 */
public class PageDisplay extends ViewWrapper<ActionBar> {

    /** The reference to the context for this view */
    private final Context mContext;

    /** The current page number */
    private int mCurrentPage = 1;

    /**The maximum pagge number */
    private int mMaxPage = 1;

    public PageDisplay(Context context) {
        this(context, null);
    }

    public PageDisplay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageDisplay(Context context, AttributeSet attrs, int defStyleAttr) {
        // The wrapped ActionBar is created here, so every PageDisplay owns its own bar and never
        // shares one passed in from outside.
        super(context, attrs, defStyleAttr, new ActionBar(context));
        mContext = context;
        // Runs once at construction so the bar shows "page 1 of 1" defaults before either setter
        // is called.
        refreshActions();
    }

    /**
     * Sets the index of the current page
     * @param newPageNumber the index of the current page
     */
    public void setPageNumber(int newPageNumber) {
        // Any int is accepted and shown as given; nothing checks it against mMaxPage.
        mCurrentPage = newPageNumber;
        refreshActions();
    }

    /**
     * Sets the index of the maximum page to go to
     * @param maxPageNumber the index of the maximum page number to go to
     */
    public void setMaximumPage(int maxPageNumber) {
        mMaxPage = maxPageNumber;
        refreshActions();
    }

    /**
     * Rebuilds the whole action list from the two fields, so the order of setter calls never
     * matters. Both actions use no-op callbacks and only display text.
     */
    private void refreshActions() {
        // set the view of the ActionBar
        ActionBar bar = getWrappedView();
        bar.setActions(
            // Action 1: Place holder for showing the current page
            new Action(Functional.noOp(),
                    "",
                    mContext.getString(R.string.page_current, mCurrentPage)),

            // Action 2: Action to go to a page
            new Action(Functional.noOp(),
                    "",
                    mContext.getString(R.string.select_page_range, 1, mMaxPage))
        );
        bar.setActiveAction(0); // force the first action to be active
    }
}

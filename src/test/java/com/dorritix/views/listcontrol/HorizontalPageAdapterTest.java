/*
 * Tests HorizontalPageAdapter, which splits the list into pages of thirty items so that 65 items
 * make three pages (0 to 29, 30 to 59, 60 to 64) and only the current page's items are voice
 * commands. Pages records commands run, holders bound and the current page and range callbacks,
 * and the tests compare these after moving pages, changing items or shrinking the list. setUp
 * attaches and resumes the list and advances a second so the first page is laid out before any
 * test starts.
 */
package com.dorritix.views.listcontrol;

import static com.dorritix.audiorecorder.RecorderHost.advance;
import static com.dorritix.audiorecorder.RecorderHost.say;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.dorritix.view.styles.ThemeRegistrar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class HorizontalPageAdapterTest {

    private final ListHost mHost = new ListHost();
    private final Pages mPages = new Pages();

    /** "Item 0" to "Item N-1", remembering the commands run, the bindings and the page callbacks. */
    private class Pages extends HorizontalPageAdapter<PagedViewHolder> {
        /**
         * Not final, so a test can change the item count before it notifies the adapter.
         */
        int count = 65;
        final List<Integer> run = new ArrayList<>();
        final List<PagedViewHolder> bound = new ArrayList<>();
        final List<Integer> pages = new ArrayList<>();
        final List<Integer> ranges = new ArrayList<>();

        Pages() {
            super(mHost.activity);
        }

        @Override
        public PagedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every item is a 40 by 40 px square from ListHost.
            return new PagedViewHolder(ListHost.square(parent));
        }

        @Override
        public void onBindViewHolder(PagedViewHolder holder, int position) {
            bound.add(holder);
        }

        @Override
        public int getItemCount() {
            return count;
        }

        @Override
        public String getCommand(int position) {
            return "Item " + position;
        }

        @Override
        public void onCommand(int position) {
            run.add(position);
        }

        @Override
        public void onCurrentPageChanged(int currentPage) {
            pages.add(currentPage);
        }

        @Override
        public void onPageRangeChanged(int pageRange) {
            ranges.add(pageRange);
        }
    }

    @Before
    public void setUp() {
        mHost.list.setAdapter(mPages);
        mHost.list.onResume();
        // One second lets the list lay out the first page and the page callbacks fire before a
        // test begins.
        advance(1000);
    }

    @After
    public void tearDown() {
        ThemeRegistrar.deleteInstance();
    }

    private String commands() {
        return String.valueOf(mHost.list.getContentDescription());
    }

    private static int last(List<Integer> values) {
        // Throws when the callback list is empty, so it is only used after a callback is known to
        // have fired.
        return values.get(values.size() - 1);
    }

    private List<Integer> boundPositions() {
        // Whole-list positions of every holder bound since bound was last cleared, in binding
        // order.
        return mPages.bound.stream().map(PagedViewHolder::getLayoutPosition).collect(Collectors.toList());
    }

    @Test
    public void showsThirtyItemsAPageAndMovesBetweenPages() {
        // 65 items at thirty a page give a range of 3 pages.
        assertEquals(List.of(3), mPages.ranges);
        assertEquals(0, last(mPages.pages));
        assertTrue(commands().startsWith("hf_add_commands:Item 0|"));
        assertTrue(commands().endsWith("|Item 29"));
        // CenterMaximiseAnimator: the centre item grows by up to 30 %.
        assertTrue(mHost.list.getCenterView().itemView.getScaleX() > 1.25f);

        // setCurrentPage returns true for an existing page; page 2 holds items 60 to 64.
        assertTrue(mPages.setCurrentPage(2));
        advance(1000);
        assertEquals(2, last(mPages.pages));
        assertEquals("hf_add_commands:Item 60|Item 61|Item 62|Item 63|Item 64", commands());
        assertTrue(mHost.label(false).matches("Item 6[0-4]"));
        say("Item 63");
        // Item 10 is on page 0, not the current page, so saying it runs nothing.
        say("Item 10");
        assertEquals(List.of(63), mPages.run);
        // There is no page 3, so the call returns false.
        assertFalse(mPages.setCurrentPage(3));

        // The last page's items go, and the list lays out before it is told: the page before
        // comes back.
        mPages.count = 40;
        ((View) mHost.list.getCenterView().itemView.getParent()).requestLayout();
        // The list lays out with 40 items while the adapter has not yet reported the removal, so
        // it still expects 65.
        advance(100);
        mPages.notifyItemRangeRemoved(40, 25);
        advance(1000);
        // After items 40 to 64 are removed, page 2 is gone and the current page falls back to 1,
        // whose first command is Item 30.
        assertEquals(1, last(mPages.pages));
        assertEquals("Item 30", commands().split(":")[1].split("\\|")[0]);
    }

    @Test
    public void positionsTranslateAcrossPages() {
        mPages.setCurrentPage(1);
        advance(1000);
        // Holders tell positions in the whole list. A change at the centre item's place on
        // another page rebinds nothing; on this page, it.
        final PagedViewHolder centreHolder = (PagedViewHolder) mHost.list.getCenterView();
        final int centre = centreHolder.getLayoutPosition();
        assertEquals("Item " + centre, mHost.label(false));
        // On page 1, positions 30 to 59 map to in-page positions 0 to 29.
        assertEquals(centre - 30, centreHolder.getInPageLayoutPosition());
        mPages.bound.clear();
        // centre - 30 and centre + 30 are the centre's in-page slot on pages 0 and 2, so neither
        // change rebinds the centre.
        mPages.notifyItemChanged(centre - 30);
        mPages.notifyItemChanged(centre + 30);
        advance(500);
        assertFalse(boundPositions().contains(centre));
        mPages.notifyItemChanged(centre);
        advance(500);
        assertTrue(boundPositions().contains(centre));
        // A change spanning the page rebinds it.
        mPages.bound.clear();
        // The range 0 to 64 covers page 1, so its centre item is bound again.
        mPages.notifyItemRangeChanged(0, 65);
        advance(500);
        assertTrue(boundPositions().contains(centre));

        // The list shrinks to one page: the page and the range follow.
        mPages.count = 20;
        // Twenty items fit one page: the range becomes 1 and the page returns to 0, ending at Item
        // 19.
        mPages.notifyDataSetChanged();
        advance(1000);
        assertEquals(1, last(mPages.ranges));
        assertEquals(0, last(mPages.pages));
        assertTrue(commands().endsWith("|Item 19"));

        // A holder asked for its place while the list is empty leaves a page that shows the
        // items when they come back.
        mPages.count = 0;
        mPages.notifyDataSetChanged();
        ((PagedViewHolder) mHost.list.getCenterView()).getLayoutPosition();
        mPages.count = 65;
        mPages.notifyDataSetChanged();
        advance(1000);
        assertTrue(commands().startsWith("hf_add_commands:Item 0|"));
    }
}

/*
 * Robolectric tests that drive a CommandBar inside a plain Activity through its public calls,
 * spoken commands sent with say and time moved with advance. After each step they check which
 * buttons sit on the action bar, the sub controls bar and the more options list, and which voice
 * commands the bar publishes in its content description. Every Action built here appends its
 * command to mRun when run, so the order of mRun shows which actions fired. tearDown drops the
 * ThemeRegistrar instance so one test's theme registrations do not reach the next.
 */
package com.dorritix.view.commandbar;

import static com.dorritix.audiorecorder.RecorderHost.advance;
import static com.dorritix.audiorecorder.RecorderHost.say;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorritix.commandbar.R;
import com.dorritix.view.commandbar.actionbar.ActionButton;
import com.dorritix.view.commandbar.pagedisplay.PageDisplay;
import com.dorritix.view.styles.StyledActivity;
import com.dorritix.view.styles.ThemeRegistrar;
import com.dorritix.views.listcontrol.ListHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class CommandBarTest {

    private Activity mActivity;
    private CommandBar mBar;
    private final List<String> mRun = new ArrayList<>();

    @Before
    public void setUp() {
        // With the Choreographer paused, frame work waits for the test clock, so every test must
        // call advance before it asserts on layout or visibility.
        ShadowChoreographer.setPaused(true);
        // setup() takes the Activity through create, start and resume before the bar is built and
        // attached.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mBar = new CommandBar(mActivity);
        mActivity.setContentView(mBar);
        // The bar is resumed only after it is attached as the content view.
        mBar.onResume();
    }

    @After
    public void tearDown() {
        // ThemeRegistrar keeps one shared instance; deleting it stops views registered in this
        // test from being themed in the next.
        ThemeRegistrar.deleteInstance();
    }

    /**
     * The same string is passed as both the command and the label, so a button's text and its
     * voice command match; the icon is the microphone drawable only when withIcon is true,
     * otherwise null.
     */
    private Action action(String command, boolean withIcon) {
        final Drawable icon = withIcon ? mActivity.getDrawable(R.drawable.ic_microphone) : null;
        return new Action(() -> mRun.add(command), command, command, icon);
    }

    private Set<String> commands() {
        // The "hf_add_commands: " prefix is removed and the rest is split on '|', so
        // "hf_add_commands: Alpha|More options" gives {Alpha, More options}; a set makes the
        // checks ignore order and duplicates.
        return set(String.valueOf(mBar.getContentDescription()).replace("hf_add_commands: ", "").split("\\|"));
    }

    private static Set<String> set(String... commands) {
        return new HashSet<>(List.of(commands));
    }

    /**
     * Each child is cast to ActionButton, so any other view in the bar throws; the texts come back
     * in child order, which is the order the tests compare.
     */
    private static List<String> buttons(ViewGroup bar) {
        final List<String> texts = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            texts.add(((ActionButton) bar.getChildAt(i)).getText());
        }
        return texts;
    }

    private List<String> buttons(int barId) {
        return buttons((ViewGroup) mBar.findViewById(barId));
    }

    private String listLabel(boolean state) {
        // Reads the large centre label of the more options list, its command when state is false
        // and its state text when true.
        return ListHost.label(mBar.findViewById(R.id.more_options_list_view), state);
    }

    @Test
    public void actionsShowOnTheBarAndOverflowIntoMoreOptionsOpenedByTouchAndVoice() {
        final Action alpha = action("Alpha", true);
        final Action beta = action("Beta", false);
        mBar.addAction(alpha);
        // Added with false, Beta stays off the action bar and is offered only through More
        // options, as the asserts below show.
        mBar.addAction(beta, false);
        // This state text becomes the list's state label for Beta once More options is open.
        mBar.setStateText(beta, "On");
        advance(300);
        assertEquals(List.of("Alpha"), buttons(R.id.action_bar));
        assertEquals(set("Alpha", "More options"), commands());
        say("Alpha");
        assertEquals(List.of("Alpha"), mRun);

        // Opens the list by touch; the 500 ms advance lets it become shown before the checks.
        mBar.findViewById(R.id.more_options_id).callOnClick();
        advance(500);
        assertTrue(mBar.isMoreOptionsExpanded());
        assertTrue(mBar.findViewById(R.id.more_options_list_view).isShown());
        assertEquals("Beta", listLabel(false));
        assertEquals("On", listLabel(true));
        // While open, the list's command Beta joins the bar's commands and Hide options takes the
        // place of More options.
        assertEquals(set("Alpha", "Beta", "Hide options"), commands());
        say("Beta");
        assertEquals(List.of("Alpha", "Beta"), mRun);

        // Closing is done by voice here, to cover the other way in.
        say("Hide options");
        advance(300);
        assertFalse(mBar.isMoreOptionsExpanded());
        assertFalse(mBar.findViewById(R.id.more_options_list_view).isShown());
        assertEquals(set("Alpha", "More options"), commands());
    }

    @Test
    public void subActionBarShowsTheSubActionsAndHidesAfterSixSeconds() {
        // Size carries Small and Large as sub-actions and is added off the bar, so it is reached
        // through the open more options list.
        final Action size = Action.createSubActionBarAction("Size", "Size", null,
                action("Small", false), action("Large", false));
        mBar.addAction(size, false);
        advance(300);
        mBar.showMoreOptions();
        advance(500);
        final View subBar = mBar.findViewById(R.id.sub_controls_bar);
        // The sub controls bar stays hidden until Size itself is run.
        assertFalse(subBar.isShown());

        say("Size");
        assertTrue(subBar.isShown());
        assertEquals(List.of("Small", "Large"), buttons(R.id.sub_controls_bar));
        assertTrue(commands().containsAll(set("Size", "Small", "Large")));
        // 5500 ms leaves the bar shown; the further 600 ms takes the total to 6100 ms, past the
        // six second limit, and it hides.
        advance(5500);
        assertTrue(subBar.isShown());
        advance(600);
        assertFalse(subBar.isShown());

        // Running a sub-action hides the bar at once.
        say("Size");
        // mRun holds only "Large": running Size opens the sub bar without recording anything,
        // since its own run step is not one built by action().
        say("Large");
        assertEquals(List.of("Large"), mRun);
        assertFalse(subBar.isShown());
    }

    @Test
    public void actionsCanBeHiddenShownReplacedAndRemoved() {
        final Action alpha = action("Alpha", true);
        final Action beta = action("Beta", true);
        // Both are added in one call, and Beta is hidden before the first advance, so it never
        // shows on the bar nor as a command.
        mBar.addAction(alpha, beta);
        mBar.hideAction(beta);
        advance(300);
        assertEquals(List.of("Alpha"), buttons(R.id.action_bar));
        assertEquals(set("Alpha"), commands());
        // Saying a hidden action's name runs nothing.
        say("Beta");
        assertTrue(mRun.isEmpty());

        mBar.showAction(beta);
        // Gamma takes Alpha's place, so the order is Gamma then Beta, and Alpha's command no
        // longer runs anything.
        mBar.replaceAction(alpha, action("Gamma", true));
        advance(300);
        assertEquals(List.of("Gamma", "Beta"), buttons(R.id.action_bar));
        say("Alpha");
        say("Gamma");
        assertEquals(List.of("Gamma"), mRun);

        mBar.removeAction(beta);
        advance(300);
        assertEquals(List.of("Gamma"), buttons(R.id.action_bar));
        assertEquals(set("Gamma"), commands());
    }

    /** Robolectric measures a character of text as one pixel; the icon takes 16. */
    private Action wide(String command) {
        // The label is padded with '_' to 150 characters, so "Low" is followed by 147 underscores;
        // with the 16 px icon each button needs 166 px. A command longer than 150 characters would
        // make repeat throw for its negative count.
        return new Action(() -> mRun.add(command), command, command + "_".repeat(150 - command.length()),
                mActivity.getDrawable(R.drawable.ic_microphone));
    }

    @Test
    @Config(qualifiers = "w600dp")
    public void theBarFitsActionsByPriorityAndWidthAndTheRestOverflow() {
        // 400 px wide at most, within the room of 600 px: the two higher priorities (166 px each) fit, the lowest does not,
        // yet a narrow one after it still does.
        mBar.addAction(wide("Low"), 1);
        // The last argument is the priority; the bar orders by it, not by the order of adding,
        // giving High, Mid, then the priority 0 Go.
        mBar.addAction(wide("High"), 3);
        mBar.addAction(wide("Mid"), 2);
        mBar.addAction(action("Go", true), 0);
        advance(300);
        // The underscores are stripped so the padded labels compare by their names.
        assertEquals(List.of("High", "Mid", "Go"), buttons(R.id.action_bar).stream()
                .map(text -> text.replace("_", "")).collect(Collectors.toList()));
        assertTrue(commands().containsAll(set("High", "Mid", "Go", "More options")));
        mBar.showMoreOptions();
        advance(500);
        // startsWith is used because Low's label still carries its underscore padding.
        assertTrue(listLabel(false).startsWith("Low"));

        // Not allowed to overflow: no More options button, no command for it.
        mBar.hideMoreOptions();
        // With overflow off, the More options button and its voice command both go away.
        mBar.setCanOverflow(false);
        advance(300);
        assertFalse(mBar.isMoreOptionsVisible());
        assertFalse(commands().contains("More options"));
    }

    /**
     * The buttons on the action bar, checked to be whole, on screen, left of More options and
     * together under the bar's 400 px maximum.
     */
    private List<String> wholeButtons() {
        // Positions are screen x coordinates, so buttons and the More options button are compared
        // in one frame.
        final ViewGroup actionBar = mBar.findViewById(R.id.action_bar);
        final int[] at = new int[2];
        mBar.findViewById(R.id.more_options_id).getLocationOnScreen(at);
        final int moreOptionsLeft = at[0];
        // left tracks the leftmost button edge seen so far; each button's right edge minus it
        // gives the span of the buttons up to that one.
        int left = Integer.MAX_VALUE;
        for (int i = 0; i < actionBar.getChildCount(); i++) {
            final View button = actionBar.getChildAt(i);
            button.getLocationOnScreen(at);
            left = Math.min(left, at[0]);
            // Each button must start on screen, have a width, and end no further right than the
            // left edge of More options.
            assertTrue(at[0] >= 0 && button.getWidth() > 0 && at[0] + button.getWidth() <= moreOptionsLeft);
            assertTrue(at[0] + button.getWidth() - left < 400);
        }
        return buttons(actionBar);
    }

    @Test
    @Config(qualifiers = "w600dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void themedButtonsFitTheRoomLeftOfMoreOptionsAndTheRestOverflow() {
        // Built in a StyledActivity, whose inflater registers the bars for the theme.
        mActivity = Robolectric.buildActivity(StyledActivity.class).setup().get();
        mBar = new CommandBar(mActivity);
        mActivity.setContentView(mBar);
        mBar.onResume();
        final List<String> names = List.of("Start recording", "Stop recording", "Pause recording", "Resume recording");
        mBar.addAction(action(names.get(0), false), action(names.get(1), false));
        advance(500);
        // At 600 dp both recording buttons fit whole and nothing overflows.
        assertEquals(names.subList(0, 2), wholeButtons());
        assertFalse(mBar.isMoreOptionsVisible());

        // Narrowed to 320 px, the bar is fitted again and More options offers the rest.
        mBar.setLayoutParams(new FrameLayout.LayoutParams(320, FrameLayout.LayoutParams.WRAP_CONTENT));
        advance(500);
        assertEquals(names.subList(0, 1), wholeButtons());
        assertTrue(mBar.isMoreOptionsVisible());

        // Back at 600 px with four actions, how many fit depends on measured text widths, so only
        // a prefix of names and that not all fit are asserted.
        mBar.setLayoutParams(new FrameLayout.LayoutParams(600, FrameLayout.LayoutParams.WRAP_CONTENT));
        mBar.addAction(action(names.get(2), false), action(names.get(3), false));
        advance(500);
        final List<String> shown = wholeButtons();
        assertEquals(names.subList(0, shown.size()), shown);
        assertTrue(shown.size() < names.size());
        mBar.showMoreOptions();
        advance(500);
        // For each name that overflowed, saying it must bring it to the list's centre command
        // label.
        for (String name : names.subList(shown.size(), names.size())) {
            say(name);
            assertEquals(name, listLabel(false));
        }
    }

    /**
     * At hdpi (density 1.5) button widths are scaled pixels, and the test checks the fitting uses
     * those pixel widths.
     */
    @Test
    @Config(qualifiers = "w600dp-hdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void buttonsAreFittedByTheirPixelWidthAtAHigherDensity() {
        // About 140 px each at density 1.5, so three fit the maximum of 600 px.
        final List<String> names = List.of("Start recording", "Stop recording", "Pause recording");
        names.forEach(name -> mBar.addAction(action(name, false)));
        advance(500);
        assertEquals(names, buttons(R.id.action_bar));
    }

    @Test
    public void pageDisplayShowsTheCurrentPageAndTheRangeToSelect() {
        // A new PageDisplay, before any setter, shows page 1 of 1; its first child holds the two
        // ActionButtons.
        final PageDisplay display = new PageDisplay(mActivity);
        assertEquals(List.of("Page 1", "Select page 1 to 1"), buttons((ViewGroup) display.getChildAt(0)));
        display.setMaximumPage(12);
        display.setPageNumber(4);
        assertEquals(List.of("Page 4", "Select page 1 to 12"), buttons((ViewGroup) display.getChildAt(0)));
    }
}

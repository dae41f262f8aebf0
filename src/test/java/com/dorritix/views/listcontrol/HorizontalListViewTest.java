/*
 * Tests HorizontalListView through ListHost, which feeds rotation sensor readings as head
 * headings: the centre item and its labels follow head turns, snap re-centres the nearest item, a
 * theme update keeps label sizes in pixels, spoken commands carrying an index pick the item, and
 * HFHeadtrackerManagerRotation reports head velocity between readings. Each test builds its own
 * host, and tearDown clears the shared ThemeRegistrar.
 */
package com.dorritix.views.listcontrol;

import static com.dorritix.audiorecorder.RecorderHost.SPEECH_EVENT;
import static com.dorritix.audiorecorder.RecorderHost.advance;
import static com.dorritix.audiorecorder.RecorderHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorritix.audiorecorder.RecorderHost;
import com.dorritix.view.styles.Theme;
import com.dorritix.view.styles.ThemeRegistrar;
import com.dorritix.views.listcontrol.headtracker.HFHeadtrackerManager;
import com.dorritix.views.listcontrol.headtracker.HFHeadtrackerManagerRotation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HorizontalListViewTest {

    /**
     * JUnit makes a new test instance per test, so each test gets a fresh Activity and list.
     */
    private final ListHost mHost = new ListHost();

    @After
    public void tearDown() {
        ThemeRegistrar.deleteInstance();
    }

    /**
     * Sends the speech broadcast with an index extra beside the command, then advances 250 ms so
     * the list handles it.
     */
    private static void say(String command, int index) {
        app().sendBroadcast(new Intent(SPEECH_EVENT).putExtra("command", command)
                .putExtra("com.dorritix.wearhf.intent.extra.INDEX", index));
        advance(250);
    }

    @Test
    public void showsTheCentreItemAndScrollsWithTheHead() {
        // Ten items at heading 0 centre Item 5, with its state label "State 5".
        mHost.show(new ListHost.Items(mHost.activity, 10, position -> "Item " + position));
        assertEquals("Item 5", mHost.label(false));
        assertEquals("State 5", mHost.label(true));
        // DropDownAnimator: the centre item drops below the row.
        assertTrue(mHost.list.getCenterView().itemView.getTranslationY() > 20);

        // A three degree turn to the right moves the centre two items right; without snap the item
        // is left off the middle by more than 5 px.
        mHost.turn(3);
        assertEquals("Item 7", mHost.label(false));
        assertEquals("State 7", mHost.label(true));
        assertTrue(Math.abs(mHost.centreOffset()) > 5);
        mHost.turn(-3);
        assertEquals("Item 5", mHost.label(false));

        // With snap, the item nearest the middle is then centred.
        mHost.list.setUseSnap(true);
        mHost.turn(3);
        assertEquals("Item 7", mHost.label(false));
        assertEquals(0, mHost.centreOffset(), 1);
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void aThemeKeepsTheLabelSizesInPixels() {
        // The command and state labels are the last but one and last children of the list's first
        // child.
        final ViewGroup labels = (ViewGroup) mHost.list.getChildAt(0);
        final TextView command = (TextView) labels.getChildAt(labels.getChildCount() - 2);
        final TextView state = (TextView) labels.getChildAt(labels.getChildCount() - 1);
        final float commandSize = command.getTextSize();
        final float stateSize = state.getTextSize();
        // At hdpi (density 1.5), re-applying the default theme must leave both sizes as they were
        // in pixels.
        mHost.list.handleThemeUpdate(Theme.DEFAULT);
        assertEquals(commandSize, command.getTextSize(), 0.01);
        assertEquals(stateSize, state.getTextSize(), 0.01);
    }

    @Test
    public void voiceCommandsRunTheItemAtTheIndexOrTheFirstOfTheName() {
        // position % 3 repeats the names, so items 0 and 3, 1 and 4, 2 and 5 share commands.
        final ListHost.Items items = new ListHost.Items(mHost.activity, 6, position -> "Item " + position % 3);
        mHost.show(items);
        // Every item's command is listed in position order, duplicates included, with no space
        // after the colon.
        assertEquals("hf_add_commands:Item 0|Item 1|Item 2|Item 0|Item 1|Item 2",
                String.valueOf(mHost.list.getContentDescription()));
        RecorderHost.say("Item 1");
        // Trace: no index runs the first "Item 1", position 1; index 4 names "Item 1" so 4 runs;
        // index 5 is "Item 2" and 99 is out of range, so both fall back to 1; "Item 9" names no
        // item and runs nothing, leaving [1, 4, 1, 1].
        say("Item 1", 4);
        // An index that names another command, or none, falls back to the name.
        say("Item 1", 5);
        say("Item 1", 99);
        say("Item 9", 2);
        assertEquals(List.of(1, 4, 1, 1), items.run);
    }

    @Test
    public void headVelocityIsTheTurnBetweenSuccessiveReadings() {
        final List<String> moves = new ArrayList<>();
        // The listener gets horizontal and vertical velocity, rounded here so the list can be
        // compared as strings.
        final HFHeadtrackerManager tracker = new HFHeadtrackerManagerRotation(
                (x, y) -> moves.add(Math.round(x) + "," + Math.round(y)));
        tracker.startHeadtracker(mHost.activity, HFHeadtrackerManager.TrackingMode.TRACK_HORIZONTAL_MOTION);
        // The first reading only primes; 10 per degree, right positive; across south (180) the
        // shorter way round; only horizontal motion is told.
        for (double heading : new double[]{0, 3, -176, 178, -178}) {
            mHost.face(heading);
        }
        tracker.stopHeadtracker();
        mHost.face(0);
        // A restart primes again.
        tracker.startHeadtracker(mHost.activity, HFHeadtrackerManager.TrackingMode.TRACK_HORIZONTAL_MOTION);
        mHost.face(20);
        mHost.face(10);
        // Trace at 10 per degree: 0 primes; 0 to 3 gives 30; 3 to -176 is -179 the short way,
        // -1790; -176 to 178 is -6, -60; 178 to -178 is +4, 40. The face(0) after stopping is not
        // told; after restart 20 primes and 20 to 10 gives -100.
        assertEquals(List.of("30,0", "-1790,0", "-60,0", "40,0", "-100,0"), moves);
    }
}

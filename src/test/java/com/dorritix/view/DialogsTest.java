/*
 * Checks the library's AlertDialog and ProgressDialog builders inside a StyledActivity. It checks
 * which parts show or hide and which button constant the listener receives. It also checks that
 * every button dismisses its dialog and that the progress dialog takes the default theme's colours
 * and font. R here is the styles library's R, so the ids are its layout ids. tearDown deletes the
 * ThemeRegistrar instance after each test.
 */
package com.dorritix.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorritix.view.styles.R;
import com.dorritix.view.styles.StyledActivity;
import com.dorritix.view.styles.Theme;
import com.dorritix.view.styles.ThemeRegistrar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * AlertDialog and ProgressDialog built by their Builders in an activity under
 * StyledApplication.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * JUnit makes a new test instance per test, so each test gets its own set-up activity.
     */
    private final Activity mActivity = Robolectric.buildActivity(StyledActivity.class).setup().get();

    @After
    public void tearDown() {
        ThemeRegistrar.deleteInstance();
    }

    /**
     * Reads the text of a TextView in the dialog by its id.
     */
    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void anAlertDialogShowsItsPartsAndTellsWhichButtonWasTapped() {
        final List<Integer> told = new ArrayList<>();
        // Records the button constant passed on each click.
        final DialogInterface.OnClickListener listener = (dialog, which) -> told.add(which);
        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                .setTitle("Delete the recording?")
                .setMessage("It cannot be undone.")
                .setIcon(R.drawable.ic_audio)
                .setNegativeButton("Keep", listener)
                .setNeutralButton("Later", listener)
                .setPositiveButton("Delete", listener);
        // Three parallel arrays, indexed by the loop: view id, expected constant and label for
        // each button.
        final int[] buttons = {R.id.negative_button, R.id.neutral_button, R.id.positive_button};
        final int[] which = {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL,
                DialogInterface.BUTTON_POSITIVE};
        final String[] texts = {"Keep", "Later", "Delete"};
        for (int i = 0; i < buttons.length; i++) {
            // The same builder is shown again on each round, after the previous dialog was
            // dismissed by its click.
            final AlertDialog dialog = builder.show();
            assertTrue(dialog.isShowing());
            assertEquals("Delete the recording?", text(dialog, R.id.title));
            assertEquals("It cannot be undone.", text(dialog, R.id.message));
            // Checks that the icon's drawable came from the resource given to setIcon.
            assertEquals(R.drawable.ic_audio,
                    shadowOf(((ImageView) dialog.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
            assertEquals(texts[i], text(dialog, buttons[i]));
            // An alert dialog keeps its progress bar hidden.
            assertEquals(View.GONE, dialog.findViewById(R.id.progressBar).getVisibility());

            // One click must both dismiss the dialog and tell the listener exactly once, with that
            // button's constant.
            dialog.findViewById(buttons[i]).performClick();
            assertFalse(dialog.isShowing());
            assertEquals(i + 1, told.size());
            assertEquals(which[i], (int) told.get(i));
        }

        // What the builder was not given is hidden; a button without a listener still closes.
        final AlertDialog plain = new AlertDialog.Builder(mActivity).setMessage("Saved.")
                .setNegativeButton(R.string.more_options).show();
        // Title, icon, neutral and positive buttons were never given, so each is GONE.
        for (int id : new int[]{R.id.title, R.id.icon, R.id.neutral_button, R.id.positive_button}) {
            assertEquals(View.GONE, plain.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, plain.findViewById(R.id.negative_button).getVisibility());
        plain.findViewById(R.id.negative_button).performClick();
        assertFalse(plain.isShowing());
        // The list is still at 3, so the listener-less button told no one.
        assertEquals(3, told.size());
    }

    @Test
    public void aProgressDialogShowsItsBarAndTakesTheTheme() {
        final ProgressDialog.Builder builder = new ProgressDialog.Builder(mActivity).setTitle("Saving");
        builder.setMax(500);
        builder.setProgressInitial(300);
        // Max 500 and initial progress 300 are set on the builder before show.
        final ProgressDialog dialog = builder.show();
        // Runs any work posted during show, so the bar is read in its final state.
        shadowOf(Looper.getMainLooper()).idle();

        final ProgressBar bar = dialog.findViewById(R.id.progressBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(500, bar.getMax());
        assertEquals(300, bar.getProgress());
        assertEquals("Saving", text(dialog, R.id.title));

        // No theme is broadcast in this test, so the dialog must use Theme.DEFAULT.
        final Theme theme = Theme.DEFAULT;
        // The window background is the theme's BACKGROUND colour.
        assertEquals(theme.getColor(Theme.ColorType.BACKGROUND),
                ((ColorDrawable) dialog.getWindow().getDecorView().getBackground()).getColor());
        final TextView title = dialog.findViewById(R.id.title);
        // The dialog title is styled as the theme's H6 text type, in both colour and typeface.
        assertEquals(theme.getTextStyle(Theme.TextType.H6).getColor(), title.getCurrentTextColor());
        assertEquals(theme.getTextStyle(Theme.TextType.H6).getTypeface(mActivity), title.getTypeface());
    }
}

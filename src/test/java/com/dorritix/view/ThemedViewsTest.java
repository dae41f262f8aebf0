/*
 * Builds each themed view in a StyledActivity, registers it with ThemeRegistrar and broadcasts a
 * theme as the theme service's reply. It then checks text colours, sizes, fonts, backgrounds,
 * tints and paddings. The test theme gives each colour type its own colour, so a view that picks
 * the wrong type fails its check. The second test runs at hdpi to show that dp and sp sizes are
 * scaled by density exactly once. tearDown deletes the registrar instance so no registrations
 * carry over.
 */
package com.dorritix.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorritix.audiorecorder.views.ThemedImageView;
import com.dorritix.view.styles.R;
import com.dorritix.view.styles.StyledActivity;
import com.dorritix.view.styles.TextStyle;
import com.dorritix.view.styles.Theme;
import com.dorritix.view.styles.ThemeAwareObject;
import com.dorritix.view.styles.ThemeRegistrar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The themed views, registered with the theme registrar as the activity's inflater does,
 * take a theme sent by the theme service.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemedViewsTest {

    /**
     * A new activity per test; its inflater is what registers views built from layouts.
     */
    private final Activity mActivity = Robolectric.buildActivity(StyledActivity.class).setup().get();

    @After
    public void tearDown() {
        ThemeRegistrar.deleteInstance();
    }

    /** A theme with a colour of its own for every colour type and sizes of its own. */
    private static Theme theme() throws Exception {
        // Uses each ColorType's enum name as a key; the text and button styles use snake-case
        // keys.
        final JSONObject json = new JSONObject();
        for (Theme.ColorType type : Theme.ColorType.values()) {
            json.put(type.name(), colour(type));
        }
        json.put("caption", new JSONObject("{\"font_size\": 15}"));
        // "@surface" names another colour of the theme rather than giving a value, so the button
        // background resolves to SURFACE.
        json.put("text_button", new JSONObject("{\"font_size\": 19, \"container_color\": \"@surface\"}"));
        json.put("text_button_large", new JSONObject("{\"font_size\": 27}"));
        // Paddings are given in dp; the hdpi test checks how they turn into pixels.
        json.put("contained_button", new JSONObject("{\"vertical_padding\": 4, \"horizontal_padding\": 13}"));
        return new Theme(json);
    }

    private static int colour(Theme.ColorType type) {
        // Sets opaque alpha and repeats ordinal + 1 in each channel, e.g. ordinal 0 gives
        // 0xff111111 and ordinal 2 gives 0xff333333.
        return 0xff000000 | 0x111111 * (type.ordinal() + 1);
    }

    /** Registers the views and lets the theme service answer with the given theme. */
    private static void sendTheme(Theme theme, ThemeAwareObject... views) {
        for (ThemeAwareObject view : views) {
            // Registration comes first so the views are listening when the reply broadcast
            // arrives.
            ThemeRegistrar.getInstance().ensureObjectRegistered(view);
        }
        // The reply has the same shape IntentReadValue expects: the base action plus ".value",
        // with a "value" extra.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(ThemeRegistrar.THEME_INTENT + ".value").putExtra("value", theme));
        // Delivers the broadcast, which applies the theme to the registered views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** At density 1, sp are pixels. */
    private void assertText(TextView view, int colour, float sp, TextStyle.FontType font) {
        assertEquals(colour, view.getCurrentTextColor());
        // Text size is compared in pixels, within a tolerance of 0.01.
        assertEquals(sp, view.getTextSize(), 0.01);
        assertEquals(font.getFont(mActivity), view.getTypeface());
    }

    @Test
    public void eachViewTakesTheThemesColoursFontsAndSizes() throws Exception {
        // The text type comes from an XML-style attribute, as if the view were inflated.
        final StyledTextView caption = new StyledTextView(mActivity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.textType, "CAPTION").build());
        // Built in code, with colour and font overriding what H1 would give.
        final StyledTextView overridden = new StyledTextView(mActivity, StyledTextView.Parameters
                .ofType(Theme.TextType.H1).withColor(Theme.ColorType.DIMMED_1).withFont(TextStyle.FontType.BOLD));
        final TextButton button = new TextButton(mActivity);
        final TextButton coloured = new TextButton(mActivity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.overrideTextColor, "ON_SURFACE").build());
        final LargeTextButton large = new LargeTextButton(mActivity);
        final ColoredView plain = new ColoredView(mActivity);
        final ColoredView surface = new ColoredView(mActivity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.colorType, "SNACKBAR_SURFACE").build());
        final ThemedImageView image = new ThemedImageView(mActivity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.colorType, "ON_BACKGROUND").build());
        // The overridden setTintList captures the tint the view applies, so the test can read it
        // back.
        final ColorStateList[] tint = new ColorStateList[1];
        image.setImageDrawable(new ColorDrawable() {
            @Override
            public void setTintList(ColorStateList list) {
                tint[0] = list;
            }
        });
        final ContainedButton contained = new ContainedButton(mActivity);
        contained.setIcon(R.drawable.ic_audio);
        // The contained button is not passed here; it must already be registered through the
        // inflater.
        sendTheme(theme(), caption, overridden, button, coloured, large, plain, surface, image);

        // Caption uses SECONDARY and the theme's size of 15, in the regular font.
        assertText(caption, colour(Theme.ColorType.SECONDARY), 15, TextStyle.FontType.REGULAR);
        // The test theme sets no H1 size, so 48 comes from elsewhere; colour and font follow the
        // overrides.
        assertText(overridden, colour(Theme.ColorType.DIMMED_1), 48, TextStyle.FontType.BOLD);
        // A text button uses PRIMARY text at the theme's 19 in medium, on the SURFACE container
        // colour.
        assertText(button, colour(Theme.ColorType.PRIMARY), 19, TextStyle.FontType.MEDIUM);
        assertEquals(colour(Theme.ColorType.SURFACE), ((ColorDrawable) button.getBackground()).getColor());
        // overrideTextColor replaces PRIMARY with ON_SURFACE.
        assertEquals(colour(Theme.ColorType.ON_SURFACE), coloured.getCurrentTextColor());
        assertText(large, colour(Theme.ColorType.PRIMARY), 27, TextStyle.FontType.MEDIUM);
        // Without a colorType, a ColoredView takes BACKGROUND.
        assertEquals(colour(Theme.ColorType.BACKGROUND), ((ColorDrawable) plain.getBackground()).getColor());
        assertEquals(colour(Theme.ColorType.SNACKBAR_SURFACE), ((ColorDrawable) surface.getBackground()).getColor());
        // The image view tints its drawable with the colour type named in its attribute.
        assertEquals(colour(Theme.ColorType.ON_BACKGROUND), tint[0].getDefaultColor());

        // The contained button registered itself through the activity's inflater.
        final TextView text = contained.findViewById(R.id.text_display);
        // The test theme gives the contained button no font size, so 18 does not come from it.
        assertText(text, colour(Theme.ColorType.ON_SECONDARY), 18, TextStyle.FontType.MEDIUM);
        final ViewGroup inside = (ViewGroup) contained.getChildAt(0);
        // The inner group's rounded background takes SECONDARY.
        assertEquals(colour(Theme.ColorType.SECONDARY),
                ((GradientDrawable) inside.getBackground()).getColor().getDefaultColor());
        // The icon is recoloured with ON_SECONDARY, using SRC_ATOP so only its opaque pixels
        // change.
        assertEquals(new PorterDuffColorFilter(colour(Theme.ColorType.ON_SECONDARY), PorterDuff.Mode.SRC_ATOP),
                ((ImageView) contained.findViewById(R.id.imageView)).getColorFilter());

        // Its click listener sits on its text view.
        final int[] clicks = new int[1];
        contained.setClickAction(() -> clicks[0]++);
        // performClick on the outer view runs nothing and returns false; callOnClick is what
        // reaches the action.
        assertFalse(contained.performClick());
        assertEquals(0, clicks[0]);
        assertTrue(contained.callOnClick());
        assertEquals(1, clicks[0]);
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void sizesFollowTheDensityOnce() throws Exception {
        // overrideTextSize is given in dp, in place of the caption size.
        final StyledTextView sized = new StyledTextView(mActivity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.textType, "CAPTION").addAttribute(R.attr.overrideTextSize, "20dp").build());
        final LargeTextButton large = new LargeTextButton(mActivity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.overrideTextColor, "DIMMED_2").build());
        // Built but not passed to sendTheme, so its paddings come through inflater registration.
        final ContainedButton contained = new ContainedButton(mActivity);
        sendTheme(theme(), sized, large);

        // 20 dp at density 1.5.
        assertEquals(30, sized.getTextSize(), 0.01);
        // Overriding the size leaves the caption's colour unchanged.
        assertEquals(colour(Theme.ColorType.SECONDARY), sized.getCurrentTextColor());
        // 27 sp at density 1.5.
        assertEquals(40.5f, large.getTextSize(), 0.01);
        // overrideTextColor replaces PRIMARY with DIMMED_2 on the large button too.
        assertEquals(colour(Theme.ColorType.DIMMED_2), large.getCurrentTextColor());
        // Paddings of 4 and 13 dp: 6 and 19 pixels (19.5 cut short).
        assertEquals(19, contained.getChildAt(0).getPaddingLeft());
        // A vertical padding of 4 dp at density 1.5 is 6 pixels on the text view.
        assertEquals(6, contained.findViewById(R.id.text_display).getPaddingTop());
    }
}

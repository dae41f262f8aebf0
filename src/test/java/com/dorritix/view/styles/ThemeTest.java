/*
 * Tests for Theme: one built from a JSON object is written to a Parcel, read back through CREATOR
 * and compared for every ColorType, TextType and ContainerType, and a second checks how the parser
 * resolves "@" references, matches keys in any case, merges partial styles over the defaults and
 * refuses a reference to an unknown name. Comparisons of text styles go through assertSameText,
 * which checks colour, size in sp and typeface. tearDown clears the shared ThemeRegistrar
 * instance.
 */
package com.dorritix.view.styles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Parcel;
import android.util.DisplayMetrics;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Live theming, the theme's part: what the theme parser makes of a (partial) JSON theme and a Theme
 * crossing a parcel.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

    /**
     * The application context resolves typefaces and supplies the display metrics that paddings
     * are measured with.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        ThemeRegistrar.deleteInstance();
    }

    /**
     * Sizes must match exactly (delta 0); name labels the failure so a mismatch shows which style
     * type differed.
     */
    private void assertSameText(String name, TextStyle expected, TextStyle actual) {
        assertEquals(name, expected.getColor(), actual.getColor());
        assertEquals(name, expected.getSPSize(), actual.getSPSize(), 0);
        assertEquals(name, expected.getTypeface(mContext), actual.getTypeface(mContext));
    }

    @Test
    public void aThemeSurvivesItsParcel() throws Exception {
        // 0x80a0b0c0 is a negative int in Java, so the JSON gets a negative decimal number;
        // paddings come as a number (3.5) and as a string ("12"), and the button refers to other
        // names with "@".
        final Theme theme = new Theme(new JSONObject("{\"primary\": \"#102030\", \"dimmed_1\": " + 0x80a0b0c0
                + ", \"h1\": {\"font_size\": 50.5, \"font_weight\": \"bold\"}"
                + ", \"contained_button\": {\"container_color\": \"@surface\", \"vertical_padding\": 3.5,"
                + " \"horizontal_padding\": \"12\", \"text_color\": \"@dimmed_1\"}"
                + ", \"background_name\": \"light\"}"));
        final Parcel parcel = Parcel.obtain();
        theme.writeToParcel(parcel, 0);
        // The parcel is rewound to the start before CREATOR reads it.
        parcel.setDataPosition(0);
        final Theme copy = Theme.CREATOR.createFromParcel(parcel);

        for (Theme.ColorType type : Theme.ColorType.values()) {
            assertEquals(type.name(), theme.getColor(type), copy.getColor(type));
        }
        for (Theme.TextType type : Theme.TextType.values()) {
            assertSameText(type.name(), theme.getTextStyle(type), copy.getTextStyle(type));
        }
        // Both themes' paddings are read with the same metrics, so only their stored values are
        // compared.
        final DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        for (Theme.ContainerType type : Theme.ContainerType.values()) {
            final ContainerStyle expected = theme.getContainerStyle(type);
            final ContainerStyle actual = copy.getContainerStyle(type);
            assertSameText(type.name(), expected.getTextStyle(), actual.getTextStyle());
            assertEquals(type.name(), expected.getContainerColor(), actual.getContainerColor());
            assertEquals(type.name(), expected.getVerticalPadding(metrics), actual.getVerticalPadding(metrics), 0);
            assertEquals(type.name(), expected.getHorizontalPadding(metrics), actual.getHorizontalPadding(metrics), 0);
        }
        assertEquals("light", copy.getBackgroundName());

        // A parcel whose JSON does not parse gives the default theme.
        parcel.setDataPosition(0);
        // Writing from position 0 puts a truncated JSON string where CREATOR starts reading;
        // assertSame checks the shared DEFAULT instance itself comes back.
        parcel.writeString("{\"primary\": ");
        parcel.setDataPosition(0);
        assertSame(Theme.DEFAULT, Theme.CREATOR.createFromParcel(parcel));
        // recycle hands the parcel back to Parcel's pool.
        parcel.recycle();
    }

    @Test
    public void theParserFollowsReferencesAndMergesPartialUpdates() throws Exception {
        final Theme theme = new Theme(new JSONObject("{"
                // A chain of references through names of the theme's own, keys in any case.
                + "\"Brand\": \"#123456\", \"accent\": \"@brand\", \"PRIMARY\": \"@accent\""
                // Only the size of a style; the rest stays.
                + ", \"H2\": {\"Font_Size\": 40}"
                // A whole style by reference.
                + ", \"h3\": \"@h2\""
                // Single fields by reference.
                + ", \"body_1\": {\"text_color\": \"@dimmed_1\", \"font_weight\": \"@weight\"}, \"weight\": \"bold\""
                + ", \"contained_button\": {\"font_size\": \"@big\"}, \"big\": 30}"));

        // The chain PRIMARY to accent to Brand resolves to "#123456"; six hex digits give full
        // alpha, hence 0xff123456.
        assertEquals(0xff123456, theme.getColor(Theme.ColorType.PRIMARY));
        // Styles that still refer to primary follow it.
        assertEquals(0xff123456, theme.getTextStyle(Theme.TextType.H1).getColor());
        final TextStyle h2 = theme.getTextStyle(Theme.TextType.H2);
        // Only the size changed to 40; h2's colour still follows primary and its font stays light.
        assertSameText("h2", new TextStyle(0xff123456, 40, TextStyle.FontType.LIGHT), h2);
        assertSameText("h3", h2, theme.getTextStyle(Theme.TextType.H3));
        // text_color takes the default theme's dimmed_1, font_weight takes "bold" through the
        // weight name, and the size stays at its default 18.
        assertSameText("body_1", new TextStyle(0xffaaaaaa, 18, TextStyle.FontType.BOLD),
                theme.getTextStyle(Theme.TextType.BODY_1));
        final ContainerStyle button = theme.getContainerStyle(Theme.ContainerType.CONTAINED_BUTTON);
        assertSameText("contained_button", new TextStyle(0xff444444, 30, TextStyle.FontType.MEDIUM),
                button.getTextStyle());
        // The container colour and both paddings were not named in the update, so they keep their
        // defaults.
        assertEquals(0xfff4f4f4, button.getContainerColor());
        final DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        assertEquals(2, button.getVerticalPadding(metrics), 0);
        assertEquals(10, button.getHorizontalPadding(metrics), 0);
        // What the update did not name keeps its default.
        assertEquals(Theme.DEFAULT.getColor(Theme.ColorType.SECONDARY), theme.getColor(Theme.ColorType.SECONDARY));
        // background_name was not given, so the default "dark" stays.
        assertEquals("dark", theme.getBackgroundName());

        // A reference to a name the theme does not have is refused.
        try {
            // "@nowhere" names nothing in the theme, so the constructor throws
            // IllegalStateException and fail() is not reached.
            new Theme(new JSONObject("{\"primary\": \"@nowhere\"}"));
            fail();
        } catch (IllegalStateException expected) {
            // refused
        }
    }
}

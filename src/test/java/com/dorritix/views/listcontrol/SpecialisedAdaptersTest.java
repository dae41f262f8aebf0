/*
 * Tests two specialised horizontal adapters by showing each through a ListHost and reading back
 * the item views it creates. Each test defines an anonymous adapter with fixed items, shows it,
 * and then looks up the shown views by their command text with items(). The key test also drives
 * the highlight animation with advance and checks the key's scale over time. The icon test checks
 * that each icon gets the theme's tint. After each test, tearDown deletes the ThemeRegistrar
 * instance.
 */
package com.dorritix.views.listcontrol;

import static com.dorritix.audiorecorder.RecorderHost.advance;
import static org.junit.Assert.assertEquals;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorritix.view.styles.Theme;
import com.dorritix.view.styles.ThemeRegistrar;
import com.dorritix.views.listcontrol.specialised.HorizontalIconAdapter;
import com.dorritix.views.listcontrol.specialised.HorizontalKeyAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SpecialisedAdaptersTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own host.
     */
    private final ListHost mHost = new ListHost();

    @After
    public void tearDown() {
        ThemeRegistrar.deleteInstance();
    }

    /** The item views shown, by their command. */
    private Map<String, View> items() {
        // Only the recycler's current children are walked, so an item not laid out is absent; a
        // duplicate command keeps the later view.
        final Map<String, View> items = new HashMap<>();
        final RecyclerView recycler = mHost.list.getRecyclerView();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            final TextView command = recycler.getChildAt(i).findViewById(R.id.text_command);
            // Children without a text_command view are skipped rather than failing.
            if (command != null) {
                // The value is the container's first child, the view the adapter itself supplied,
                // not the whole row.
                items.put(command.getText().toString(),
                        ((ViewGroup) recycler.getChildAt(i).findViewById(R.id.container)).getChildAt(0));
            }
        }
        return items;
    }

    @Test
    // The highlight times itself by System.currentTimeMillis: instrumented, that follows the clock.
    @Config(instrumentedPackages = "com.dorritix.views.listcontrol.specialised")
    public void keysShowTheirCharactersAndAHighlightGrowsAndSettles() {
        // Five keys, 'a' to 'e'; each command is built from the raw character.
        final HorizontalKeyAdapter keys = new HorizontalKeyAdapter(mHost.activity) {
            @Override
            public Character getCharacter(int position) {
                return "abcde".charAt(position);
            }

            @Override
            public int getItemCount() {
                return 5;
            }

            @Override
            public String getCommand(int position) {
                return "Key " + getCharacter(position);
            }

            @Override
            public void onCommand(int position) {
            }
        };
        // Only 'e' has a drawable, so only its image is visible and its character is hidden.
        keys.addDrawableForCharacter('e', new ColorDrawable(0xff00ff00));
        // Capitals change only the shown character: 'b' displays "B" while its command stays "Key
        // b".
        keys.setUseCapitals(true);
        mHost.show(keys);
        final Map<String, View> items = items();
        assertEquals("B", ((TextView) items.get("Key b").findViewById(R.id.character)).getText().toString());
        final ImageView e = items.get("Key e").findViewById(R.id.image);
        assertEquals(View.VISIBLE, e.getVisibility());
        assertEquals(0xff00ff00, ((ColorDrawable) e.getDrawable()).getColor());
        assertEquals(View.INVISIBLE, items.get("Key e").findViewById(R.id.character).getVisibility());

        // LETTER_FADE: the key grows by a fifth half way through its 250 ms, then settles.
        keys.onStart();
        // The animation runs only after onStart; the same call after onStop at 100 leaves the
        // scale at 1.
        keys.animateCharacter('b', HorizontalKeyAdapter.AnimationType.LETTER_FADE);
        advance(0);
        advance(125);
        // At 125 of 250 ms the scale should be about 1.2, within 0.04; the untouched key c stays
        // at exactly 1.
        assertEquals(1.2f, items.get("Key b").getScaleX(), 0.04f);
        assertEquals(1f, items.get("Key c").getScaleX(), 0);
        // Another 200 ms passes the 250 ms end, so the scale must be back to exactly 1.
        advance(200);
        assertEquals(1f, items.get("Key b").getScaleX(), 0);

        keys.onStop();
        keys.animateCharacter('b', HorizontalKeyAdapter.AnimationType.LETTER_FADE);
        advance(125);
        assertEquals(1f, items.get("Key b").getScaleX(), 0);
    }

    @Test
    public void iconsShowTheirDrawablesTintedByTheTheme() {
        final int[] colours = {0xffff0000, 0xff00ff00, 0xff0000ff};
        // The item count follows the array length, three icons.
        mHost.show(new HorizontalIconAdapter(mHost.activity) {
            @Override
            public Drawable getIcon(int position) {
                return new ColorDrawable(colours[position]);
            }

            @Override
            public int getItemCount() {
                return colours.length;
            }

            @Override
            public String getCommand(int position) {
                return "Icon " + position;
            }

            @Override
            public void onCommand(int position) {
            }
        });
        final Map<String, View> items = items();
        for (int i = 0; i < colours.length; i++) {
            // The cast holds because an icon item's supplied view is the ImageView itself.
            final ImageView image = (ImageView) items.get("Icon " + i);
            assertEquals(colours[i], ((ColorDrawable) image.getDrawable()).getColor());
            // PorterDuffColorFilter compares by colour and mode, so this checks the icon is tinted
            // with ON_BACKGROUND using SRC_ATOP.
            assertEquals(new PorterDuffColorFilter(Theme.DEFAULT.getColor(Theme.ColorType.ON_BACKGROUND),
                    PorterDuff.Mode.SRC_ATOP), image.getColorFilter());
        }
    }
}

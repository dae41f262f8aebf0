package com.dorritix.views.listcontrol.specialised;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dorritix.views.listcontrol.HorizontalListAdapter;
import com.dorritix.views.listcontrol.R;
import com.dorritix.views.listcontrol.animators.ContainerViewAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Keeps a map from each character to the holder currently bound to it, so highlight animations can
 * find the view on screen that shows a letter.
 */
public abstract class HorizontalKeyAdapter extends HorizontalListAdapter<KeyViewHolder> {


    private static final float LETTER_ANIM = 0.2f;
    private static final float SQUARE_ANIM = 0.09f;
    public enum AnimationType {
        LETTER_FADE,
    }

    private final static long ANIMATION_DELAY = 1000/60;

    private boolean mUseCapitals = false;
    private boolean mAnimatorRunning;
    private final Handler mAnimatorHandler = new Handler(Looper.getMainLooper());
    private List<HighlightAnimator> mAnimators = new ArrayList<>();

    /**
     * One holder per character: if two positions hold the same character, only the holder bound
     * last is kept.
     */
    private HashMap<Character, KeyViewHolder> mViewHoldersMap =  new HashMap<>();
    private HashMap<Character, Drawable> mCharDrawables =  new HashMap<>();

    public HorizontalKeyAdapter(Context context) {
        super(context);
    }

    public HorizontalKeyAdapter(Context context, ContainerViewAnimator<KeyViewHolder> animation) {
        super(context, animation);
    }

    @Override
    public KeyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = getLayoutInflater().inflate(R.layout.key_view, parent, false);

        return new KeyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(KeyViewHolder holder, int position) {
        // A recycled holder is still mapped under its old character; dropping that entry first
        // stops animations from scaling a view that now shows another letter. An entry that
        // another holder has taken since stays.
        if (holder.getCharacter() != null) {
            mViewHoldersMap.remove(holder.getCharacter(), holder);
        }

        Character character = Objects.requireNonNull(getCharacter(position),
                "Character at position " + position + " is null!");

        // A registered drawable replaces the letter, and capitals apply only to text; the map key
        // is always the character as returned by getCharacter.
        Drawable drawable = mCharDrawables.get(character);
        if (drawable != null) {
            holder.setCharacterDrawable(character, drawable);
        } else {
            holder.setCharacter(mUseCapitals ? Character.toUpperCase(character) : character);
        }

        mViewHoldersMap.put(character, holder);
    }

    /**
     * Starts the periodic highlight animation loop.
     */
    public void onStart() {
        mAnimatorRunning = true;
        // ANIMATION_DELAY is 1000/60 in integer math, so 16 ms, roughly 60 steps per second on the
        // main thread.
        mAnimatorHandler.postDelayed(animatorRunnable, ANIMATION_DELAY);
    }

    /**
     * Stops the periodic highlight animation loop.
     */
    public void onStop() {
        mAnimatorRunning = false;
        // Clearing the flag and removing callbacks together stops the loop even if a run is
        // already queued.
        mAnimatorHandler.removeCallbacks(animatorRunnable);
    }

    /**
     * Overrides the default behaviour of writing a letter in a view, and instead draws the given
     * drawable.
     *
     * @param character The character to replace.
     * @param drawable The drawable to draw instead.
     */
    public void addDrawableForCharacter(Character character, Drawable drawable) {
        mCharDrawables.put(character, drawable);
    }

    /**
     * Queues a highlight animation for the view showing the given character:
     * <ul>
     *     <li>{@link AnimationType#LETTER_FADE}: scaling effect on the character's view.</li>
     * </ul>
     * @param c The character to be animated.
     * @param animation The animation type to be used.
     */
    public void animateCharacter(char c, AnimationType animation) {
        // Posted so mAnimators is only touched on the main thread, like the loop that iterates it.
        // The timer starts now, but scaling happens only while onStart is in effect.
        mAnimatorHandler.post(() -> {
            HighlightAnimator animator = new HighlightAnimator(c, animation);
            mAnimators.add(animator);
            animator.start();
        });
    }

    public void setUseCapitals(boolean useCapitals) {
        // Rebinds every item only when the setting actually changes.
        if (mUseCapitals != useCapitals) {
            mUseCapitals = useCapitals;
            notifyDataSetChanged();
        }
    }

    /**
     * @return The {@link Character} object for this item.
     */
    public abstract Character getCharacter(int position);

    private Runnable animatorRunnable = new Runnable(){
        @Override
        public void run() {
            if (!mAnimatorRunning) {
                return;
            }
            Iterator<HighlightAnimator> iterator = mAnimators.iterator();
            while(iterator.hasNext()) {
                HighlightAnimator animator = iterator.next();
                // An animator finds its view by the character passed to animateCharacter, so it
                // must match the unconverted map key.
                KeyViewHolder viewHolder = mViewHoldersMap.get(animator.letter);
                if (viewHolder != null) {
                    // A finished animation resets scale to 1 so the key is not left enlarged.
                    if (!animator.step(viewHolder)) {
                        iterator.remove();
                        viewHolder.itemView.setScaleX(1f);
                        viewHolder.itemView.setScaleY(1f);
                    }
                } else {
                    // A letter not currently bound keeps its animator until time runs out, so a
                    // view bound within the remaining time picks up the rest of the effect.
                    if (!animator.keep()) {
                        iterator.remove();
                    }
                }
            }

            if (mAnimatorRunning) {
                mAnimatorHandler.postDelayed(this, ANIMATION_DELAY);
            }
        }
    };

    private class HighlightAnimator {
        char letter;
        AnimationType type;
        long endTime;
        /**
         * Total animation length in milliseconds.
         */
        long duration = 250;
        float halfDuration;

        HighlightAnimator(char c, AnimationType animation) {
            this.letter = c;
            this.type = animation;
        }

        void start() {
            endTime = System.currentTimeMillis() + duration;
            halfDuration = duration/2f;
        }

        boolean step(KeyViewHolder viewHolder) {
            long time = endTime - System.currentTimeMillis();
            if (time <= 0) {
                return false;
            }
            // Triangle wave: scale rises from 0 to 1 at the midpoint and back to 0. Example: 200
            // ms left of 250 gives delta 125 - 75 = 50, scale 0.4, view scale 1.08.
            float delta = halfDuration - Math.abs(halfDuration - time);
            float scale = delta/halfDuration;

            switch (type) {
                case LETTER_FADE:
                    viewHolder.itemView.setScaleX(1f + scale * LETTER_ANIM);
                    viewHolder.itemView.setScaleY(1f + scale * LETTER_ANIM);
                    break;
            }

            return true;
        }

        boolean keep() {
            return endTime - System.currentTimeMillis() > 0;
        }
    }

}

/*
 * Draws concentric ripple circles centred in a relative layout and animates them growing and
 * fading on an endless loop. Setup takes built-in defaults, overrides them from XML attributes,
 * and then adds rippleCount child views. Each child gets three infinite animators, staggered by
 * duration / count, and all of them go into one AnimatorSet. Start, pause and stop drive that set
 * and the children's visibility, and a running flag decides whether each call does anything.
 * Pausing hides the ripples and clears the flag, so a later start resumes the set instead of
 * restarting it.
 */
package com.dorritix.audiorecorder.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.dorritix.audiorecorder.R;

import java.util.ArrayList;

public class RippleBackground extends RelativeLayout {

    private static final int DEFAULT_RIPPLE_COUNT = 6;
    private static final int DEFAULT_DURATION_MILLIS = 5000;
    /**
     * Factor each ripple grows to from its base size. With the default sizes, an 88-pixel view
     * grows to about 317 pixels.
     */
    private static final float DEFAULT_SCALE = 3.6f;
    private static final float DEFAULT_INNER_RADIUS = 40F;
    private static final float DEFAULT_STROKE_WIDTH = 4F;

    // Stores the stroke width read from the AttributeSet.
    private float mStrokeWidth;

    // Paint used to draw the ripple circles.
    private Paint mPaint;

    /**
     * Holds every ripple animator, so they all start, pause, resume and end together.
     */
    private AnimatorSet mAnimatorSet;

    /**
     * Set by start and cleared by both pause and stop. It alone decides whether those three calls
     * act.
     */
    private boolean mIsAnimationRunning = false;

    // List of ripple views.
    private ArrayList<RippleView> mRippleViewList = new ArrayList<>();

    public RippleBackground(Context context) {
        super(context);
        setupRipples(context, null);
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupRipples(context, attrs);
    }

    public RippleBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupRipples(context, attrs);
    }

    /**
     * Runs from every constructor. The defaults are used as raw pixels, while attribute dimensions
     * come through getDimension already converted to pixels.
     */
    private void setupRipples(Context context, AttributeSet attrs) {

        // set defaults first
        mStrokeWidth = DEFAULT_STROKE_WIDTH;
        int rippleColor = getResources().getColor(R.color.recording_red, getContext().getTheme());
        float rippleRadius = DEFAULT_INNER_RADIUS;
        int rippleDuration = DEFAULT_DURATION_MILLIS;
        int rippleCount = DEFAULT_RIPPLE_COUNT;
        float rippleScale = DEFAULT_SCALE;

        // overwrite defaults if set in attrs
        if (null != attrs) {
            // The TypedArray is recycled once all values are read; it must not be used after that.
            TypedArray attrsArray = context.obtainStyledAttributes(attrs, R.styleable.RippleBackground);
            mStrokeWidth = attrsArray.getDimension(R.styleable.RippleBackground_rippleStrokeWidth, DEFAULT_STROKE_WIDTH);
            rippleColor = attrsArray.getColor(R.styleable.RippleBackground_rippleColor, getResources().getColor(R.color.recording_red, getContext().getTheme()));
            rippleRadius = attrsArray.getDimension(R.styleable.RippleBackground_rippleRadius, DEFAULT_INNER_RADIUS);
            rippleDuration = attrsArray.getInt(R.styleable.RippleBackground_rippleDuration, DEFAULT_DURATION_MILLIS);
            rippleCount = attrsArray.getInt(R.styleable.RippleBackground_rippleCount, DEFAULT_RIPPLE_COUNT);
            rippleScale = attrsArray.getFloat(R.styleable.RippleBackground_rippleScale, DEFAULT_SCALE);
            attrsArray.recycle();
        }

        // Stagger between successive ripples. With the defaults, 5000 / 6 gives 833 ms, so ripple
        // i starts at i * 833 ms. A rippleCount of 0 from attributes throws ArithmeticException
        // here.
        int rippleDelay = rippleDuration / rippleCount;

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setColor(rippleColor);

        // One params object is shared by every ripple. Each ripple is a square of the circle's
        // diameter plus the stroke on both sides: the defaults give 2 * (40 + 4) = 88 px, centred
        // in the layout.
        LayoutParams rippleParams = new LayoutParams((int) (2 * (rippleRadius + mStrokeWidth)),
                (int) (2 * (rippleRadius + mStrokeWidth)));
        rippleParams.addRule(CENTER_IN_PARENT, TRUE);

        mAnimatorSet = new AnimatorSet();
        // Setting the duration on the set applies it to every child animator, so each ripple cycle
        // lasts rippleDuration.
        mAnimatorSet.setDuration(rippleDuration);
        mAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        ArrayList<Animator> animatorList = new ArrayList<Animator>();
        // Three animators per ripple, so the default six ripples give eighteen animators in the
        // set.
        for (int i = 0; i < rippleCount; i++) {
            RippleView rippleView = new RippleView(getContext());
            addView(rippleView, rippleParams);
            mRippleViewList.add(rippleView);

            // The property names are resolved to the view's scale setters. Scaling runs from
            // natural size up to rippleScale and then restarts.
            final ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(rippleView, "ScaleX", 1.0f, rippleScale);
            scaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            scaleXAnimator.setRepeatMode(ObjectAnimator.RESTART);
            scaleXAnimator.setStartDelay(i * rippleDelay);
            animatorList.add(scaleXAnimator);
            final ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(rippleView, "ScaleY", 1.0f, rippleScale);
            scaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            scaleYAnimator.setRepeatMode(ObjectAnimator.RESTART);
            scaleYAnimator.setStartDelay(i * rippleDelay);
            animatorList.add(scaleYAnimator);
            // Alpha goes from opaque to transparent in step with the growth, so each ripple
            // vanishes as it reaches full size.
            final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rippleView, "Alpha", 1.0f, 0f);
            alphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            alphaAnimator.setRepeatMode(ObjectAnimator.RESTART);
            alphaAnimator.setStartDelay(i * rippleDelay);
            animatorList.add(alphaAnimator);
        }
        mAnimatorSet.playTogether(animatorList);
    }


    public void startRippleAnimation() {
        if (!isRippleAnimationRunning()) {
            for (RippleView rippleView : mRippleViewList) {
                rippleView.setVisibility(VISIBLE);
            }
            // A paused set must be resumed: start() does nothing on a started set.
            if (mAnimatorSet.isPaused()) {
                mAnimatorSet.resume();
            } else {
                // After stop or on the first run the set is not paused, so start() replays it from
                // the staggered delays.
                mAnimatorSet.start();
            }
            mIsAnimationRunning = true;
        }
    }

    public void stopRippleAnimation() {
        if (isRippleAnimationRunning()) {
            // end() is used rather than pause(), so the next start begins a fresh cycle instead of
            // resuming.
            mAnimatorSet.end();
            mIsAnimationRunning = false;
        }
    }

    /**
     * Clearing the flag lets the next startRippleAnimation resume the paused set.
     */
    public void pauseRippleAnimation() {
        if (isRippleAnimationRunning()) {
            for (RippleView rippleView : mRippleViewList) {
                // Hidden before pausing so the circles frozen mid-animation are not left on
                // screen; start makes them visible again.
                rippleView.setVisibility(INVISIBLE);
            }
            mAnimatorSet.pause();
            mIsAnimationRunning = false;
        }
    }

    public boolean isRippleAnimationRunning() {
        return mIsAnimationRunning;
    }

    /**
     * Starts invisible and stays so until startRippleAnimation shows it.
     */
    private class RippleView extends View {

        public RippleView(Context context) {
            super(context);
            this.setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Circle fills the square view, inset by the stroke width: an 88 px view gives centre
            // 44 and drawn radius 40, so the stroke stays inside the bounds.
            int radius = Math.min(getWidth(), getHeight()) / 2;
            canvas.drawCircle(radius, radius, radius - mStrokeWidth, mPaint);
        }
    }

}

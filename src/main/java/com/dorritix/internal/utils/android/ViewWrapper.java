/*
 * A FrameLayout holding a single child view given at construction, which subclasses reach with its
 * own type through getWrappedView. Each constructor mirrors one of FrameLayout's and then calls
 * init to add the child.
 */
package com.dorritix.internal.utils.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A utility FrameLayout which wraps a child View of a specific type.
 *
 * @param <T> Type of view wrapped
 */
public class ViewWrapper<T extends View> extends FrameLayout {

    private final T mWrappedView;

    public ViewWrapper(Context context, T wrappedView) {
        super(context);
        mWrappedView = wrappedView;
        init();
    }

    public ViewWrapper(Context context, AttributeSet attrs, T wrappedView) {
        super(context, attrs);
        mWrappedView = wrappedView;
        init();
    }

    public ViewWrapper(Context context, AttributeSet attrs, int defStyleAttr, T wrappedView) {
        super(context, attrs, defStyleAttr);
        mWrappedView = wrappedView;
        init();
    }

    public ViewWrapper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, T wrappedView) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mWrappedView = wrappedView;
        init();
    }

    private void init() {
        // The child is added without layout params, so FrameLayout's defaults apply; a view that
        // already has a parent makes addView throw IllegalStateException.
        addView(mWrappedView);
    }

    protected T getWrappedView() {
        return mWrappedView;
    }
}

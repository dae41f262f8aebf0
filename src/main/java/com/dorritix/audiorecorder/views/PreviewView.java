package com.dorritix.audiorecorder.views;

import android.content.Context;
import android.util.AttributeSet;

import com.dorritix.view.TextButton;

/**
 * Says that a recording is ready; hidden until the first recording has finished.
 */
public class PreviewView extends TextButton {

    public PreviewView(Context context) {
        this(context, null);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showMe() {
        setVisibility(VISIBLE);
    }
}

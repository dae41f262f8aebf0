/*
 * Shows an elapsed time as zero-padded minutes and seconds in a styled text view, and reads 00:00
 * as soon as it is constructed.
 */
package com.dorritix.audiorecorder.views;

import android.content.Context;
import android.util.AttributeSet;

import com.dorritix.view.StyledTextView;

public class ElapsedTimeDisplay extends StyledTextView {

    public ElapsedTimeDisplay(Context context) {
        this(context, null);
    }

    public ElapsedTimeDisplay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ElapsedTimeDisplay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setElapsedTimeInSeconds(0);
    }


    public void setElapsedTimeInSeconds(int timeElapsed) {
        // Whole minutes and leftover seconds: 125 gives 2 and 5, shown as 02:05. Minutes are not
        // capped at 59, so 3600 shows 60:00 and 6000 shows 100:00.
        int elapsedMinutes = timeElapsed / 60;
        int elapsedSeconds = timeElapsed % 60;
        String timeDisplayText = String.format("%02d:%02d", elapsedMinutes, elapsedSeconds);

        setText(timeDisplayText);
    }
}

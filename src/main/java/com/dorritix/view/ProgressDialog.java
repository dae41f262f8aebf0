/*
 * AlertDialog that also shows its layout's progress bar, with the maximum and starting value taken
 * from its own Builder and adjustable after creation.
 */
package com.dorritix.view;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.dorritix.view.styles.R;

public class ProgressDialog extends AlertDialog {
    private final ProgressBar mProgressBar;

    ProgressDialog(Builder builder) {
        super(builder);

        mProgressBar = findViewById(R.id.progressBar);
        // The AlertDialog constructor hides this bar, so it is made visible again here after
        // super.
        mProgressBar.setVisibility(View.VISIBLE);
        // Max is set before progress because ProgressBar clamps progress to the current max: with
        // max 200 and initial 150, the reverse order would clamp 150 to the default 100.
        mProgressBar.setMax(builder.mMax);
        mProgressBar.setProgress(builder.mProgressInitial);
    }

    public void setMax(int max) {
        mProgressBar.setMax(max);
    }

    public int getMax() {
        return mProgressBar.getMax();
    }

    public void setProgress(int value) {
        mProgressBar.setProgress(value);
    }

    public int getProgress() {
        return mProgressBar.getProgress();
    }

    public static class Builder extends BuilderBase<Builder> {
        private int mMax = 100;
        private int mProgressInitial = 0;

        public Builder(Context context) {
            super(context);
        }

        /**
         * Returns void, so unlike the inherited setters it cannot be chained.
         */
        public void setMax(int max) {
            mMax = max;
        }

        public void setProgressInitial(int progressInitial) {
            mProgressInitial = progressInitial;
        }

        public ProgressDialog show() {
            ProgressDialog dialog = create();
            dialog.show();
            return dialog;
        }

        public ProgressDialog create() {
            return new ProgressDialog(this);
        }
    }
}

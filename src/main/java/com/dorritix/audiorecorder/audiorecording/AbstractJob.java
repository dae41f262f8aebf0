/*
 * Base for background jobs that report their outcome to the main thread through two one-way flags.
 * Subclasses call triggerFailureFlag or triggerFinishedFlag from any thread. The failure cause is
 * stored at once, while each flag is raised later by a task posted to the main looper, so
 * observers of failureFlag and finishedFlag run on the UI thread.
 */
package com.dorritix.audiorecorder.audiorecording;

import android.os.Handler;
import android.os.Looper;

import com.dorritix.internal.utils.FlagView;
import com.dorritix.internal.utils.FlagWriteView;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Abstract job that performs some work. It should not try to monopolise the UI thread.
 */
public abstract class AbstractJob {

    private final AtomicReference<Throwable> mJobFailureInformation = new AtomicReference<>();
    private final FlagWriteView mFailureFlag = new FlagWriteView();
    public final FlagView failureFlag = mFailureFlag.getView();
    private final FlagWriteView mFinishedFlag = new FlagWriteView();
    public final FlagView finishedFlag = mFinishedFlag.getView();

    private final Handler mUXHandler = new Handler(Looper.getMainLooper());

    /**
     * Starts the job.
     */
    public abstract void start();

    public abstract void requestFinish();

    protected void triggerFailureFlag(Throwable e) {
        // Set before the flag task is posted, so an observer reacting to the failure flag can
        // already read the cause.
        mJobFailureInformation.set(e);
        trigger(mFailureFlag);
    }

    protected void triggerFinishedFlag() {
        trigger(mFinishedFlag);
    }

    private void trigger(FlagWriteView flagToBeTriggered) {
        mUXHandler.post(flagToBeTriggered::trigger);
    }

    public Throwable getFailureInformation() {
        return mJobFailureInformation.get();
    }
}

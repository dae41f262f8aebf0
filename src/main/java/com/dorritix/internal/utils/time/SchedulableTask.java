package com.dorritix.internal.utils.time;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Schedulable task that cancels the previously scheduled one
 */
public class SchedulableTask {
    /**
     * One thread serves every instance, so tasks run one at a time and a slow task delays all
     * others.
     */
    private static final ScheduledExecutorService sExecutor = Executors.newSingleThreadScheduledExecutor();

    private final Runnable mTask;
    private final AtomicReference<ScheduledFuture<?>> mCurrentSchedule = new AtomicReference<>();

    public SchedulableTask(Runnable task) {
        this.mTask = task;
    }

    /**
     * Reschedule the task for the given delay, and cancel the previous schedule
     *
     * @param delayValue value
     * @param delayUnit  unit
     */
    public void reschedule(long delayValue, TimeUnit delayUnit) {
        // The new run is scheduled before the old one is cancelled, and getAndSet makes each
        // concurrent caller cancel exactly one predecessor.
        ScheduledFuture<?> previousFuture = mCurrentSchedule.getAndSet(sExecutor.schedule(mTask, delayValue, delayUnit));
        if (previousFuture != null) {
            // A run already in progress is not interrupted and finishes normally.
            previousFuture.cancel(false);
        }
    }

    /**
     * Shutdown the internal executor service shared by all tasks.
     */
    public static void fullShutdown() {
        // This is process-wide and cannot be undone: later reschedule calls on any instance are
        // rejected.
        sExecutor.shutdown();
    }
}

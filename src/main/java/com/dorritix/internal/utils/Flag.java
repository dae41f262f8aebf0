/*
 * Listener registry that runs every registered Runnable on notifyListeners. Listeners are held
 * either strongly or through weak references, so weakly added ones can be garbage collected.
 * Copy-on-write sets let listeners be added or removed while a notification is running, because
 * iteration walks a snapshot. Strong listeners always run before weak ones.
 */
package com.dorritix.internal.utils;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;

public class Flag {

    /**
     * A set, so adding the same Runnable twice keeps one entry. WeakReference uses identity
     * equality, so each weak add makes a new entry, and a runnable added weakly twice runs twice.
     */
    private final Collection<Runnable> mStrongListeners = new CopyOnWriteArraySet<>();
    private final Collection<WeakReference<Runnable>> mWeakListeners = new CopyOnWriteArraySet<>();

    public void notifyListeners() {
        for (final Runnable runnable : mStrongListeners) {
            runnable.run();
        }

        for (final WeakReference<Runnable> weakListener : mWeakListeners) {
            final Runnable listener = weakListener.get();
            // Cleared references are skipped but stay in the set until removed.
            if (listener != null) {
                listener.run();
            }
        }
    }

    public void addListener(final Runnable newListener) {
        mStrongListeners.add(newListener);
    }

    public void removeListener(final Runnable listener) {

        mStrongListeners.remove(listener);
        for (final WeakReference<Runnable> ref : mWeakListeners) {
            if (listener.equals(ref.get())) {
                // Removing during iteration is allowed here: the loop continues over its snapshot
                // and removes every weak entry equal to the listener.
                mWeakListeners.remove(ref);
            }
        }
    }

    public void addWeakReferenceListener(final Runnable newListener) {
        mWeakListeners.add(new WeakReference<>(newListener));
    }
}

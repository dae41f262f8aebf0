/*
 * Same strong-and-weak listener registry as Flag, but the constructor and notifyListeners are
 * package-private. Only code in this package can create one and fire it, while outside code can
 * only subscribe and unsubscribe.
 */
package com.dorritix.internal.utils;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;

public class FlagView {

    private final Collection<Runnable> mStrongListeners = new CopyOnWriteArraySet<>();
    private final Collection<WeakReference<Runnable>> mWeakListeners = new CopyOnWriteArraySet<>();

    /**
     * Package-private, so only classes in this package can create instances.
     */
    FlagView() {
    }

    /**
     * Package-private trigger. Strong listeners run first, then the weak ones whose referents are
     * still alive.
     */
    void notifyListeners() {
        for (Runnable runnable : mStrongListeners) {
            runnable.run();
        }

        for (WeakReference<Runnable> weakListener : mWeakListeners) {
            Runnable listener = weakListener.get();
            if (listener != null) {
                listener.run();
            }
        }
    }

    public void addListener(Runnable newListener) {
        mStrongListeners.add(newListener);
    }

    public void removeListener(Runnable listener) {

        mStrongListeners.remove(listener);
        for (WeakReference<Runnable> ref : mWeakListeners) {
            // Compares by the referent, so cleared references never match and stay in the set.
            if (listener.equals(ref.get())) {
                mWeakListeners.remove(ref);
            }
        }
    }

    public void addWeakReferenceListener(Runnable newListener) {
        mWeakListeners.add(new WeakReference<>(newListener));
    }

}

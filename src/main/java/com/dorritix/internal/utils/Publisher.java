package com.dorritix.internal.utils;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;

/**
 * Listeners are held strongly. The copy-on-write set lets a listener add or remove listeners
 * while being told; the current pass does not see those changes.
 */
public class Publisher<T> {

    private final Collection<Consumer<T>> mListeners = new CopyOnWriteArraySet<>();

    /**
     * The same listener object is returned, so the caller can keep it to remove it later.
     */
    public Consumer<T> addListener(final Consumer<T> newListener) {
        mListeners.add(newListener);
        return newListener;
    }

    public void removeListener(final Consumer<T> listener) {
        mListeners.remove(listener);
    }

    void publish(final T value) {
        for (final Consumer<T> listener : mListeners) {
            listener.accept(value);
        }
    }
}

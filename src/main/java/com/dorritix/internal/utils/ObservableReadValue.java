/*
 * Read-only view over an ObservableWriteView. get reads the parent's current value and listeners
 * are managed through Publisher. Only this package can construct one.
 */
package com.dorritix.internal.utils;

import java.util.function.Consumer;

public class ObservableReadValue<T> extends Publisher<T> {

    private final ObservableWriteView<T> mParent;

    ObservableReadValue(final ObservableWriteView<T> parent) {
        mParent = parent;
    }

    public T get() {
        return mParent.get();
    }

    public Consumer<T> addListener(final Consumer<T> newListener, boolean callImmediately) {
        addListener(newListener);

        if (callImmediately) {
            // The immediate call passes whatever the current value is, null included. The method
            // returns the same listener object it was given.
            newListener.accept(get());
        }

        return newListener;
    }
}

/*
 * Produces a value on the first get and caches it for later calls. Double-checked locking on a
 * volatile field means concurrent first calls run the initialiser once.
 */
package com.dorritix.internal.utils;

import java.util.function.Supplier;

public final class LazyInit<T> {

    private volatile T mValue;

    private final Supplier<T> mInitialiser;

    public static <T> LazyInit<T> create(final Supplier<T> initialiser) {
        return new LazyInit<>(initialiser);
    }

    public LazyInit(final Supplier<T> initialiser) {
        mInitialiser = initialiser;
    }

    public T get() {
        // A supplier that returns null leaves the field null, so it runs again on the next get.
        if (mValue == null) {
            synchronized(this) {
                if (mValue == null) {
                    mValue = mInitialiser.get();
                }
            }
        }

        return mValue;
    }
}

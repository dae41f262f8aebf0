package com.dorritix.internal.utils;

import java.util.Objects;

/**
 * Holds a value and tells the listeners of its one ObservableReadValue when it changes.
 */
public class ObservableWriteView<T> {

    private T mValue;
    private final ObservableReadValue<T> mReadValue = new ObservableReadValue<>(this);

    /**
     * Starts with no value.
     */
    public ObservableWriteView() {
    }

    public ObservableWriteView(final T value) {
        mValue = value;
    }

    public T get() {
        return mValue;
    }

    /**
     * Listeners are told on the calling thread, and only when the new value differs from the held
     * one.
     */
    public void update(final T newValue) {
        if (!Objects.equals(mValue, newValue)) {
            mValue = newValue;
            mReadValue.publish(newValue);
        }
    }

    public ObservableReadValue<T> getObservableReadValue() {
        return mReadValue;
    }
}

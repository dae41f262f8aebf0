/*
 * Static helpers for running code only when it is present, a shared no-op Runnable, and combining
 * several runnables into one.
 */
package com.dorritix.internal.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

public final class Functional {

    private Functional() {
        throw new IllegalStateException("No");
    }

    /**
     * The return value tells the caller whether the code actually ran.
     */
    public static boolean runIfNotNull(Runnable code) {
        if (code != null) {
            code.run();
            return true;
        } else {
            return false;
        }
    }

    public static <T> boolean runIfNotNull(Consumer<T> code, T parameter) {
        if (code != null) {
            code.accept(parameter);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Guards the parameter, not the code: a null consumer with a non-null parameter throws
     * NullPointerException.
     */
    public static <T> boolean runIfParameterNotNull(Consumer<T> code, T parameter) {
        if (parameter != null) {
            code.accept(parameter);
            return true;
        } else {
            return false;
        }
    }

    /**
     * A single shared instance, so noOp returns the same object on every call.
     */
    private static final Runnable NO_OPERATION = () -> {};

    public static Runnable noOp() {
        return NO_OPERATION;
    }

    public static Runnable chainCall(Runnable... runnables) {
        // Null entries are filtered out once, when the chain is built. The returned Runnable then
        // works on that fixed list on every call, and with no non-null arguments it does nothing.
        List<Runnable> validRunnables = Collections.unmodifiableList(Utils.filter(Arrays.asList(runnables), Objects::nonNull));

        return () -> Utils.forEach(validRunnables, Runnable::run);
    }
}

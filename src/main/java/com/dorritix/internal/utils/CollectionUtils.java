package com.dorritix.internal.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public final class CollectionUtils {

    private CollectionUtils() {
        throw new IllegalStateException("No");
    }

    /**
     * An unmodifiable snapshot: later changes to the given collection are not seen in the copy.
     */
    public static <T> Collection<T> immutableCopy(final Collection<T> collection) {
        return Collections.unmodifiableList(new ArrayList<>(collection));
    }
}

/*
 * Maps an int back to the enum constant at that ordinal, returning a fallback (null in the
 * two-argument form) when it is out of range.
 */
package com.dorritix.internal.utils;

public interface EnumUtils {

    static <T extends Enum<T>> T fromOrdinal(final Class<T> enumClass, int ordinal) {
        return fromOrdinal(enumClass, ordinal, null);
    }

    static <T extends Enum<T>> T fromOrdinal(final Class<T> enumClass, int ordinal, T defaultValue) {

        final T[] constants = enumClass.getEnumConstants();

        // Both -1 and constants.length fall outside this check and return the default instead of
        // throwing.
        if (ordinal >= 0 && ordinal < constants.length) {
            return constants[ordinal];
        }
        return defaultValue;
    }

}

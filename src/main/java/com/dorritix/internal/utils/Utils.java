/*
 * Static helpers for collections (mapping, filtering, searching, joining), thread-local random
 * numbers, loose conversion of Object values to numbers, enums and strings, and lazy integer
 * ranges. Every method is static and keeps no state, and the private constructor stops instances.
 * The conversions share toString for their error messages. The strict toEnum builds on the
 * defaulting one, pickRandom draws its index from randomInt, and the varargs string join delegates
 * to the Collection form.
 */
package com.dorritix.internal.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

public final class Utils {

    /**
     * Apply a transformation to each element of a collection.
     *
     * @param list List of values to transform
     * @param transformation Transformation to apply
     * @param <T> Type of input elements
     * @param <R> Type of result elements
     *
     * @return List of result elements after applying the transformation to each element in the input list
     */
    public static <T, R> List<R> transform(Collection<T> list, Function<T, R> transformation) {
        // The result list is sized up front. A List argument picks this overload over the Iterable
        // one, because Collection is the more specific type.
        List<R> results = new ArrayList<>(list.size());
        for(T item : list) {
            results.add(transformation.apply(item));
        }
        return results;
    }

    /**
     * Apply a transformation to each element of an iterable.
     *
     * @param input Values to transform
     * @param transformation Transformation to apply
     * @param <T> Type of input elements
     * @param <R> Type of result elements
     *
     * @return List of result elements after applying the transformation to each element in the input
     */
    public static <T, R> List<R> transform(Iterable<T> input, Function<T, R> transformation) {
        // An Iterable gives no size, so a LinkedList is grown here instead of a presized
        // ArrayList.
        List<R> output = new LinkedList<>();
        for(T item : input) {
            output.add(transformation.apply(item));
        }
        return output;
    }

    public static <T, R> List<R> transform(T[] array, Function<T, R> transformation) {
        List<R> results = new ArrayList<>(array.length);
        for(T item : array) {
            results.add(transformation.apply(item));
        }
        return results;
    }

    /**
     * Execute an action for each element of a collection.
     *
     * @param collection Collection of elements to iterate over
     * @param action Action to invoke against each element of the collection
     */
    public static <T> void forEach(Collection<T> collection, Consumer<T> action) {
        for(T item : collection) {
            action.accept(item);
        }
    }

    public static int randomInt() {
        return ThreadLocalRandom.current().nextInt();
    }

    public static int randomInt(int maxExclusive) {
        // ThreadLocalRandom needs maxExclusive above zero; randomInt(5) returns 0 to 4.
        return ThreadLocalRandom.current().nextInt(maxExclusive);
    }

    public static int randomInt(int min, int maxExclusive) {
        return ThreadLocalRandom.current().nextInt(min, maxExclusive);
    }

    /**
     * Pick a random item from the provided list.
     *
     * @param choices List of items to pick from
     * @return Randomly selected item
     */
    public static <T> T pickRandom(List<T> choices) {
        // An empty list makes nextInt(0) throw IllegalArgumentException, so callers must pass at
        // least one choice; a list of 3 draws an index from 0 to 2.
        int choiceIndex = randomInt(choices.size());
        return choices.get(choiceIndex);
    }

    public static <T> boolean contentsEquals(Collection<? extends T> a, Collection<? extends T> b) {
        return a.size() == b.size() && a.containsAll(b);
    }

    public static <T> List<T> filter(List<T> input, Predicate<T> acceptFilter) {
        List<T> output = new LinkedList<>();
        for(T item : input) {
            if(acceptFilter.test(item)) {
                output.add(item);
            }
        }
        // Matches keep input order. The caller gets a read-only wrapper, so add or remove on it
        // throws UnsupportedOperationException.
        return Collections.unmodifiableList(output);
    }

    public static <T> T findFirst(List<T> input, Predicate<T> acceptFilter) {
        for(T item : input) {
            if(acceptFilter.test(item)) {
                return item;
            }
        }
        // A null result means either that no item matched or that the first match was itself null.
        return null;
    }

    @SafeVarargs
    public static <T> List<T> concatenate(Collection<? extends T>... inputs) {
        List<T> result = new LinkedList<>();
        for(Collection<? extends T> input : inputs) {
            // Null collections among the inputs are skipped, so concatenate(a, null, b) gives a's
            // items then b's; duplicates are kept.
            if(input != null) {
                result.addAll(input);
            }
        }
        return Collections.unmodifiableList(result);
    }

    public static <K, V> V getOrDefault(Map<K, V> from, K key, V defaultValue) {
        V mapResult = from.get(key);
        // A key mapped to null counts as absent: a map holding key to null returns defaultValue,
        // just as a missing key does.
        return mapResult == null ? defaultValue : mapResult;
    }

    public static <T, K, V> Map<K, V> transformToMap(Collection<T> inputs, Function<T, K> keyTransform, Function<T, V> valueTransform) {
        Map<K, V> results = new HashMap<>();
        for(T input : inputs) {
            // When two inputs produce the same key, the later one in iteration order replaces the
            // earlier value.
            results.put(keyTransform.apply(input), valueTransform.apply(input));
        }
        return results;
    }

    public static String concatenateNonEmptyStrings(String delimiter, String... items) {
        return concatenateNonEmptyStrings(delimiter, Arrays.asList(items));
    }

    public static String concatenateNonEmptyStrings(String delimiter, Collection<String> items) {
        StringBuilder sb = new StringBuilder();
        boolean isFirst = true;
        // Empty items are dropped and the delimiter goes only between kept items: with ", " and
        // items a, empty, b the result is "a, b". A null item throws NullPointerException at
        // isEmpty.
        for(String item : items) {
            if(!item.isEmpty()) {
                if(isFirst) {
                    isFirst = false;
                }
                else {
                    sb.append(delimiter);
                }
                sb.append(item);
            }
        }
        return sb.toString();
    }

    public static float toFloat(Object value) {
        if(value instanceof String) {
            // Strings go through Float.parseFloat, which throws NumberFormatException on text it
            // cannot parse; Numbers are narrowed by floatValue.
            return Float.parseFloat((String)value);
        }
        else if(value instanceof Number) {
            return ((Number)value).floatValue();
        }
        else {
            throw new IllegalArgumentException("Could not cast \"" + toString(value) + "\" to number");
        }
    }

    public static double toDouble(Object value) {
        if(value instanceof String) {
            return Double.parseDouble((String)value);
        }
        else if(value instanceof Number) {
            return ((Number)value).doubleValue();
        }
        else {
            throw new IllegalArgumentException("Could not cast \"" + toString(value) + "\" to number");
        }
    }

    public static int toInteger(Object value) {
        if(value instanceof String) {
            // A string must hold a whole number, since Integer.parseInt rejects "3.9", while a
            // Double of 3.9 goes through intValue and gives 3.
            return Integer.parseInt((String)value);
        }
        else if(value instanceof Number) {
            return ((Number)value).intValue();
        }
        else {
            throw new IllegalArgumentException("Could not cast \"" + toString(value) + "\" to number");
        }
    }

    public static <E extends Enum<E>> E toEnum(Class<E> enumClass, Object value) {
        E result = toEnum(enumClass, value, null);
        // The defaulting lookup is called with a null default, so null here means no constant
        // matched.
        if(result == null) {
            throw new IllegalArgumentException("Cannot convert \"" + toString(value) + "\" to \"" + enumClass.getSimpleName() + "\"");
        }
        return result;
    }

    public static <E extends Enum<E>> E toEnum(Class<E> enumClass, Object value, E defaultValue) {
        if(value == null) {
            return defaultValue;
        }

        String name = value.toString();
        for(E enumValue : enumClass.getEnumConstants()) {
            // The value's toString is matched against each constant's name ignoring case, so "red"
            // and "RED" both find RED.
            if(enumValue.name().equalsIgnoreCase(name)) {
                return enumValue;
            }
        }

        return defaultValue;
    }

    public static String toString(Object value) {
        return value == null ? "<null>" : value.toString();
    }

    public static Iterable<Integer> range(int minInclusive, int maxInclusive) {
        // Each call to iterator() starts a fresh iterator at minInclusive, so the range can be
        // looped more than once; range(2, 4) yields 2, 3, 4 and range(5, 4) yields nothing.
        return () -> new Iterator<Integer>() {

            private int mCurrent = minInclusive;

            @Override
            public boolean hasNext() {
                return mCurrent <= maxInclusive;
            }

            @Override
            public Integer next() {
                int current = mCurrent;
                mCurrent++;
                return current;
            }
        };
    }

    public static boolean isInRange(int value, int minimumInclusive, int maximumInclusive) {
        // Both bounds are inclusive: isInRange(5, 1, 5) is true and isInRange(6, 1, 5) is false.
        return minimumInclusive <= value && maximumInclusive >= value;
    }

    private Utils() {
        throw new IllegalStateException("Do not use");
    }
}

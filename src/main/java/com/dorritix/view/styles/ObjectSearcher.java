/*
 * Walks a view tree depth-first and collects each view that implements ThemeAwareObject, so that
 * one theme change can reach all of them; the private constructor keeps the class static-only.
 */
package com.dorritix.view.styles;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Finds the theme-aware objects in a view tree.
 */
final class ObjectSearcher {

    private ObjectSearcher() {
    }

    /**
     * The view itself and every descendant that is a ThemeAwareObject.
     */
    static Collection<ThemeAwareObject> findAllThemeObjectsFrom(View view) {
        final Collection<ThemeAwareObject> found = new ArrayList<>();
        addThemeObjects(view, found);
        return found;
    }

    private static void addThemeObjects(View view, Collection<ThemeAwareObject> found) {
        if (view instanceof ThemeAwareObject) {
            found.add((ThemeAwareObject) view);
        }
        // A theme-aware group is both added and searched, so its own theme-aware children are
        // found too; parents come before their children, and children in index order.
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                addThemeObjects(group.getChildAt(i), found);
            }
        }
    }
}

/*
 * Decorates a LayoutInflater so every inflation is still done by the wrapped inflater, after which
 * the returned view tree is searched for ThemeAwareObjects and each one is passed to the
 * ThemeRegistrar's ensureObjectRegisteredLater. Both the wrapped inflater and the registrar are
 * required non-null at construction.
 */
package com.dorritix.view.styles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collection;
import java.util.Objects;

import org.xmlpull.v1.XmlPullParser;

public class RegisteringLayoutInflaterWrapper extends LayoutInflater {

    private final LayoutInflater mActualInflater;
    private final ThemeRegistrar mRegistrar;


    public RegisteringLayoutInflaterWrapper(Context context, LayoutInflater original, ThemeRegistrar registrar) {
        super(context);
        mActualInflater = Objects.requireNonNull(original, "Null LayoutInflater");
        mRegistrar = Objects.requireNonNull(registrar, "Null ThemeRegistrar");
    }

    /**
     * Cloning must return another wrapper around the cloned inflater, otherwise inflaters obtained
     * through cloneInContext would stop registering views.
     */
    @Override
    public LayoutInflater cloneInContext(Context newContext) {
        return new RegisteringLayoutInflaterWrapper(newContext,
                mActualInflater.cloneInContext(newContext),
                mRegistrar);
    }

    @Override
    public View inflate(int resource, ViewGroup root) {
        // When a root is given and the view is attached to it, LayoutInflater returns the root, so
        // the search covers the root's whole tree, not only the newly inflated views.
        View createdView = mActualInflater.inflate(resource, root);
        registerCreatedViews(createdView);
        return createdView;
    }

    @Override
    public View inflate(XmlPullParser parser, ViewGroup root) {
        View createdView = mActualInflater.inflate(parser, root);
        registerCreatedViews(createdView);
        return createdView;
    }

    @Override
    public View inflate(int resource, ViewGroup root, boolean attachToRoot) {
        View createdView = mActualInflater.inflate(resource, root, attachToRoot);
        registerCreatedViews(createdView);
        return createdView;
    }

    @Override
    public View inflate(XmlPullParser parser, ViewGroup root, boolean attachToRoot) {
        View createdView = mActualInflater.inflate(parser, root, attachToRoot);
        registerCreatedViews(createdView);
        return createdView;
    }

    private void registerCreatedViews(View rootView) {
        Collection<ThemeAwareObject> objects = ObjectSearcher.findAllThemeObjectsFrom(rootView);

        for (ThemeAwareObject object: objects) {
            mRegistrar.ensureObjectRegisteredLater(object);
        }
    }
}

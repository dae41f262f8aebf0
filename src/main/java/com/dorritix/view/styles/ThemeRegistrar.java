/*
 * Keeps one process-wide source of the current Theme and pushes each change to registered objects
 * on the main thread. An IntentReadValue, given THEME_INTENT and Theme.DEFAULT, supplies the
 * theme, and its listener sends every new value to the weakly held ThemeAwareObjects. The reader
 * is reference counted through onStart and onStop, which the lifecycle callbacks call for every
 * started and stopped activity. getInstance returns null until createInstance has run.
 */
package com.dorritix.view.styles;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dorritix.internal.utils.IntentReadValue;

import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

public class ThemeRegistrar {

    public static final String THEME_INTENT = "com.dorritix.styles.theme";
    private static ThemeRegistrar sInstance = null;

    private final IntentReadValue<Theme> mThemeReader;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Used as a weak set whose values are always null. A listener drops out once nothing else
     * references it, so registering never keeps a view holder alive.
     */
    private final WeakHashMap<ThemeAwareObject, Object> mListeners = new WeakHashMap<>();
    private final HashSet<Object> mReferences = new HashSet<>();

    private final Application mApplication;
    private final Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks =
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    ThemeRegistrar.this.onStart(activity);

                    if (activity instanceof StyledActivity) {
                        ((StyledActivity) activity).handleThemeUpdate(getCurrentTheme());
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    ThemeRegistrar.this.onStop(activity);
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            };

    private ThemeRegistrar(Application application) {
        this.mApplication = application;

        mThemeReader = new IntentReadValue<>(application, THEME_INTENT, Theme.DEFAULT);
        mThemeReader.value.addListener(theme -> ThemeRegistrar.this.updateObjects(theme));

        mApplication.registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
    }

    public static ThemeRegistrar getInstance() {
        return sInstance;
    }

    public static ThemeRegistrar createInstance(Application application) {
        // An existing instance is returned as it is, even when a different Application is passed.
        if (sInstance == null) {
            sInstance = new ThemeRegistrar(application);
        }

        return sInstance;
    }

    public static void deleteInstance() {
        // The static field is cleared before release, so getInstance already returns null while
        // the callbacks are being unregistered.
        ThemeRegistrar instance = sInstance;
        sInstance = null;

        if (instance != null) {
            instance.release();
        }
    }

    public void onStart(Object reference) {
        boolean wasEmpty = mReferences.isEmpty();
        // A reference already in the set is ignored, so starting the same object twice still takes
        // only one onStop to remove it.
        if (!mReferences.add(reference)) {
            // No change
            return;
        }

        if (wasEmpty) {
            mThemeReader.begin();
        }
    }

    public void onStop(Object reference) {
        mReferences.remove(reference);
        // The reader is ended each time a removal leaves the set empty.
        if (mReferences.isEmpty()) {
            mThemeReader.end();
        }
    }

    public void ensureObjectRegistered(ThemeAwareObject listener) {
        mListeners.put(listener, null);
        // Delivers the current theme at once on the calling thread, so a new listener is styled
        // without waiting for the next change.
        listener.handleThemeUpdate(mThemeReader.value.get());
    }

    public void ensureObjectRegisteredLater(ThemeAwareObject listener) {
        // Posting to the main looper defers both the registration and the first update until the
        // current main-thread task has finished.
        mHandler.post(() -> ensureObjectRegistered(listener));
    }

    public Theme getCurrentTheme() {
        return mThemeReader.value.get();
    }

    private void updateObjects(Theme theme) {
        Set<ThemeAwareObject> keys = mListeners.keySet();
        for (ThemeAwareObject styleable : keys) {
            if (styleable != null) {
                // Each update is posted separately to the main thread, so listeners are styled on
                // the UI thread whatever thread the reader reports from.
                mHandler.post(() -> styleable.handleThemeUpdate(theme));
            }
        }
    }

    private void release() {
        mApplication.unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
        // A reader begun for references still started is ended with the instance.
        if (!mReferences.isEmpty()) {
            mThemeReader.end();
        }
    }
}

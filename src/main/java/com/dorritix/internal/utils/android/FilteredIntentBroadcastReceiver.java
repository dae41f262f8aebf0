/*
 * Receives broadcasts and dispatches each intent to the one handler registered for its action
 * string. A Builder collects action-to-handler pairs, and build hands its map to the receiver.
 * getIntentFilter turns the same keys into an IntentFilter for registering the receiver. onReceive
 * looks the action up and logs a warning when it is null or unregistered. The shorter addIntent
 * overloads adapt Runnable, BiConsumer and Consumer handlers to IntentHandler by dropping the
 * arguments they do not take.
 */
package com.dorritix.internal.utils.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class FilteredIntentBroadcastReceiver extends BroadcastReceiver {

    public static class Builder {

        private final Map<String, IntentHandler> mActions = new HashMap<>();

        public Builder addIntent(String intentString, IntentHandler handler) {
            // Each action may be added once; a second addIntent for the same string throws instead
            // of replacing the first handler.
            if(mActions.containsKey(intentString)) {
                throw new IllegalStateException("Intent string " + intentString + " already present in intent filter.");
            }
            mActions.put(intentString, handler);

            return this;
        }

        public Builder addIntent(String intentString, Runnable handler) {
            return addIntent(intentString, (b, c, i) -> handler.run());
        }

        public Builder addIntent(String intentString, BiConsumer<Context, Intent> handler) {
            return addIntent(intentString, (b, c, i) -> handler.accept(c, i));
        }

        public Builder addIntent(String intentString, Consumer<Intent> handler) {
            return addIntent(intentString, (b, c, i) -> handler.accept(i));
        }

        public FilteredIntentBroadcastReceiver build() {
            return new FilteredIntentBroadcastReceiver(this);
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    private static final String TAG = FilteredIntentBroadcastReceiver.class.getName();

    private final Map<String, IntentHandler> mActions;

    private FilteredIntentBroadcastReceiver(Builder builder) {
        // unmodifiableMap gives a read-only view of the builder's map, not a copy, so actions
        // added later to the same builder also reach this receiver.
        mActions = Collections.unmodifiableMap(builder.mActions);
    }

    public IntentFilter getIntentFilter() {
        IntentFilter result = new IntentFilter();
        for(String action : mActions.keySet()) {
            result.addAction(action);
        }
        return result;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent.getAction() == null) {
            Log.w(TAG, "Intent with null action string; ignoring");
            return;
        }

        final IntentHandler handler = mActions.get(intent.getAction());
        if(handler != null) {
            handler.handle(this, context, intent);
        }
        else {
            Log.w(TAG, "Failed to find intent action for " + intent.getAction());
        }
    }

    public interface IntentHandler {
        void handle(BroadcastReceiver receiver, Context context, Intent intent);
    }
}

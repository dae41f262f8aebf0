package com.dorritix.internal.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;

import java.util.Objects;

/**
 * Request/reply over broadcasts. For generalIntent "x.y", begin() sends "x.y.request" and listens
 * for "x.y.value", reading the Parcelable in extra "value".
 */
public class IntentReadValue<T extends Parcelable> {

    public static final String REQUEST_POSTFIX = ".request";
    public static final String VALUE_POSTFIX = ".value";
    public static final String VALUE_EXTRA = "value";

    private final String mSendAction;
    private final String mReceiveAction;

    private final ObservableWriteView<T> mValue;
    private final Class<?> mValueClass;
    private final Context mContext;

    public final ObservableReadValue<T> value;

    public IntentReadValue(Context context, String generalIntent, T defaultValue) {
        mContext = context;

        mSendAction = generalIntent + REQUEST_POSTFIX;
        mReceiveAction = generalIntent + VALUE_POSTFIX;

        mValue = new ObservableWriteView<>(defaultValue);
        // T is erased at run time, so replies are checked against the default value's class.
        mValueClass = defaultValue != null ? defaultValue.getClass() : Parcelable.class;

        value = mValue.getObservableReadValue();
    }

    public void begin() {
        // The receiver is registered before the request is sent, so an immediate reply is not
        // missed.
        mContext.registerReceiver(mReceiver, new IntentFilter(mReceiveAction));

        mContext.sendBroadcast(new Intent(mSendAction));
    }

    /**
     * Must only follow begin(). Unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    public void end() {
        mContext.unregisterReceiver(mReceiver);
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleIntent(intent);
        }
    };

    private void handleIntent(Intent intent) {
        if (Objects.equals(intent.getAction(), mReceiveAction)) {
            // A reply without the "value" extra updates the value to null; a value of another
            // class is ignored, so observers only see a T.
            T value = intent.getParcelableExtra(VALUE_EXTRA);
            if (value == null || mValueClass.isInstance(value)) {
                mValue.update(value);
            }
        }
    }
}

/*
 * Binds to one Android service on demand and exposes it as type T, tracking whether it is unbound,
 * binding or bound. connect binds from the unbound state, using an intent built on first use. The
 * shared ServiceConnection converts the delivered IBinder through binderTransform and runs the
 * connect handler, and disconnect unbinds. A disconnection, whether Android reports it or
 * disconnect does, clears the service and returns to the state from which connect binds again.
 */
package com.dorritix.internal.utils.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dorritix.internal.utils.Functional;
import com.dorritix.internal.utils.LazyInit;

import java.util.function.Consumer;
import java.util.function.Function;

public final class ServiceConnector<T> {

    private enum ConnectionState {
        NO_CONNECTION,
        CONNECTING,
        CONNECTED
    }

    private final Context mContext;
    private final LazyInit<Intent> mConnectIntent;
    private final Function<IBinder, T> mBinderTransform;
    private final Consumer<T> mOnConnectHandler;
    private final Runnable mOnDisconnectHandler;

    /**
     * Starts unbound; only connect, disconnect and the connection callbacks change it.
     */
    private ConnectionState mState = ConnectionState.NO_CONNECTION;
    private T mService;

    public ServiceConnector(
            Function<IBinder, T> binderTransform,
            Context parentContext,
            Class<?> serviceClass,
            Consumer<T> onConnectHandler,
            Runnable onDisconnectHandler
    ) {
        mBinderTransform = binderTransform;
        mContext = parentContext;
        // This form targets the given service class explicitly.
        mConnectIntent = LazyInit.create(() -> new Intent(parentContext, serviceClass));
        mOnConnectHandler = onConnectHandler;
        mOnDisconnectHandler = onDisconnectHandler;
    }

    public ServiceConnector(
            Function<IBinder, T> binderTransform,
            Context parentContext,
            String action,
            String packageName,
            Consumer<T> onConnectHandler,
            Runnable onDisconnectHandler
    ) {
        mBinderTransform = binderTransform;
        mContext = parentContext;
        // This form names an action and limits resolution to one package.
        mConnectIntent = LazyInit.create(() -> {
            Intent intent = new Intent(action);
            intent.setPackage(packageName);
            return intent;
        });
        mOnConnectHandler = onConnectHandler;
        mOnDisconnectHandler = onDisconnectHandler;
    }

    /**
     * One instance is kept because unbindService must receive the same ServiceConnection that was
     * passed to bindService.
     */
    private final ServiceConnection mServiceConnectionHandler = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The service and the CONNECTED state are set before the handler runs, so a handler
            // that calls get or disconnect sees the bound service.
            mService = mBinderTransform.apply(service);
            mState = ConnectionState.CONNECTED;
            Functional.runIfNotNull(mOnConnectHandler, mService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            mState = ConnectionState.NO_CONNECTION;
            Functional.runIfNotNull(mOnDisconnectHandler);
        }
    };

    public void connect() {
        // Only an unbound connector binds; calls made while binding or bound do nothing, so
        // repeated connect calls bind once.
        if(mState == ConnectionState.NO_CONNECTION) {
            mContext.bindService(mConnectIntent.get(), mServiceConnectionHandler, Context.BIND_AUTO_CREATE);
            mState = ConnectionState.CONNECTING;
        }
    }

    public void disconnect() {
        // A call made while still CONNECTING unbinds too; the connection was never reported, so
        // no disconnection is reported either.
        if(mState == ConnectionState.CONNECTING) {
            mContext.unbindService(mServiceConnectionHandler);
            mState = ConnectionState.NO_CONNECTION;
        }
        else if(mState == ConnectionState.CONNECTED) {
            mContext.unbindService(mServiceConnectionHandler);
            // Android reports no disconnection after unbindService, so it is reported here: the
            // service is cleared, the state allows connect() again and the handler runs.
            mServiceConnectionHandler.onServiceDisconnected(null);
        }
    }

    public T get() {
        // Null until the service connects and again after a disconnect.
        return mService;
    }
}

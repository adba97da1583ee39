/*
 * Stand-in for Google Play services' GoogleApiClient. The Google account signed in on the device is given
 * by a test or a run's script (signIn); none by default. connect() succeeds once the app has an account
 * (picked on GoogleApiActivity, the resolution of SIGN_IN_REQUIRED), otherwise it ends in
 * onConnectionFailed(SIGN_IN_REQUIRED); both are posted on the main looper.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    /** The Google account signed in on the device, and its Google+ person id. */
    public static String deviceAccount;
    public static String devicePersonId;
    /** The account the app picked (its default account), kept by Play services across starts. */
    public static String appAccount;

    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        callbacks = builder.callbacks;
        failedListeners = builder.failedListeners;
    }

    /** Signs a Google account in on the device (null: out, which also drops the app's account). */
    public static void signIn(String accountName, String personId) {
        deviceAccount = accountName;
        devicePersonId = personId;
        if (accountName == null) {
            appAccount = null;
        }
    }

    public boolean isConnected() {
        return connected && appAccount != null;
    }

    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connected = appAccount != null;
                if (connected) {
                    for (ConnectionCallbacks callback : callbacks) {
                        callback.onConnected(null);
                    }
                } else {
                    for (OnConnectionFailedListener listener : failedListeners) {
                        listener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
                    }
                }
            }
        });
    }

    public void disconnect() {
        connected = false;
    }

    public static final class Builder {
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        /**
         * APIs and scopes are not kept.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        /**
         * Builds with no API too; Play services requires at least one addApi.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}

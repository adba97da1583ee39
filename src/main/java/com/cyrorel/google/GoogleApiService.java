/*
 * Owns one shared GoogleApiClient, built on first request against the engine's current activity
 * with the Plus and Games APIs and their scopes. Connection events from that client reach the
 * static listeners, which log them and forward them to the registered Callback, if any. A
 * suspended connection is retried at once by calling connect again. setCallback replaces any
 * earlier callback, so only the latest registrant hears events.
 */
package com.cyrorel.google;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.cyrorel.os.MyEngine;

public class GoogleApiService {

    private static final String TAG = "@CyroRel." + GoogleApiService.class.getSimpleName();

    public interface Callback {

        void onConnected(Bundle connectionHint);

        void onConnectionFailed(ConnectionResult result);
    }

    private static Callback callback;

    private static GoogleApiClient googleApiClient;

    private static GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle connectionHint) {
            Log.d(TAG, "GoogleApiClient onConnected");
            if (callback != null) {
                callback.onConnected(connectionHint);
            }
        }

        @Override
        public void onConnectionSuspended(int cause) {
            // googleApiClient is non-null here, since these callbacks are registered only on the
            // client built in getGoogleApiClient.
            googleApiClient.connect();
        }
    };

    private static GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult result) {
            Log.d(TAG, "GoogleApiClient onConnectionFailed");
            if (callback != null) {
                callback.onConnectionFailed(result);
            }
        }
    };

    public static GoogleApiClient getGoogleApiClient() {
        // Built once and reused afterwards; the client keeps the activity that MyEngine returned
        // at build time.
        if (googleApiClient == null) {
            Log.d(TAG, "GoogleApiClient create");
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(MyEngine.getEngine().getActivity());
            builder.addConnectionCallbacks(connectionCallbacks);
            builder.addOnConnectionFailedListener(connectionFailedListener);
            builder.addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN);
            builder.addApi(Games.API).addScope(Games.SCOPE_GAMES);
            googleApiClient = builder.build();
        }
        return googleApiClient;
    }

    public static void setCallback(Callback callback) {
        GoogleApiService.callback = callback;
    }
}

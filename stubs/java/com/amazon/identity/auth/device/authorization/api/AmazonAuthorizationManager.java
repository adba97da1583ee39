/*
 * Stand-in for Login with Amazon's AmazonAuthorizationManager: there is no Amazon login screen on
 * this host; with no Amazon user an authorization is cancelled and profile or token calls fail.
 */
package com.amazon.identity.auth.device.authorization.api;

import android.content.Context;
import android.os.Bundle;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.shared.APIListener;

public class AmazonAuthorizationManager {

    public AmazonAuthorizationManager(Context context, Bundle options) {
    }

    public void authorize(String[] scopes, Bundle options, AuthorizationListener listener) {
        listener.onCancel(new Bundle());
    }

    public void getProfile(APIListener listener) {
        listener.onError(new AuthError("no Amazon user"));
    }

    public void getToken(String[] scopes, APIListener listener) {
        listener.onError(new AuthError("no Amazon user"));
    }
}

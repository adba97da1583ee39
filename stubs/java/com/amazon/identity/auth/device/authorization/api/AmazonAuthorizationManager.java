/*
 * Stand-in for Login with Amazon's AmazonAuthorizationManager: there is no Amazon login screen on this
 * host. The Amazon user of the device is given by a test or a run's script (signIn); an authorization
 * then succeeds and the profile and a new token are that user's. With no user an authorization is
 * cancelled and profile or token calls fail.
 */
package com.amazon.identity.auth.device.authorization.api;

import android.content.Context;
import android.os.Bundle;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.shared.APIListener;

import java.util.UUID;

public class AmazonAuthorizationManager {
    private static String userId;
    private static String email;

    /** Signs the device's Amazon user in (null: out). */
    public static void signIn(String id, String mail) {
        userId = id;
        email = mail;
    }

    public AmazonAuthorizationManager(Context context, Bundle options) {
    }

    /**
     * Scopes and options are ignored, and the listener is called before this returns, where Login
     * with Amazon answers asynchronously.
     */
    public void authorize(String[] scopes, Bundle options, AuthorizationListener listener) {
        if (userId != null) {
            listener.onSuccess(new Bundle());
        } else {
            listener.onCancel(new Bundle());
        }
    }

    public void getProfile(APIListener listener) {
        if (userId == null) {
            listener.onError(new AuthError("no Amazon user"));
            return;
        }
        Bundle profile = new Bundle();
        profile.putString(AuthzConstants.PROFILE_KEY.EMAIL.val, email);
        profile.putString(AuthzConstants.PROFILE_KEY.USER_ID.val, userId);
        Bundle response = new Bundle();
        response.putBundle(AuthzConstants.BUNDLE_KEY.PROFILE.val, profile);
        listener.onSuccess(response);
    }

    public void getToken(String[] scopes, APIListener listener) {
        if (userId == null) {
            listener.onError(new AuthError("no Amazon user"));
            return;
        }
        Bundle response = new Bundle();
        response.putString(AuthzConstants.BUNDLE_KEY.TOKEN.val, "Atza|" + UUID.randomUUID());
        listener.onSuccess(response);
    }
}

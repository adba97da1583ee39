/*
 * Stand-in for the Facebook SDK's LoginManager: there is no Facebook login screen on this host. The
 * Facebook user of the device is given by a test or a run's script (signIn); a login then issues a new
 * access token for that user, and with no user it is cancelled, as when the player backs out.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    private static LoginManager instance;
    private static String userId;
    private static String userName;
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** Signs the device's Facebook user in (null: out, which also ends the app's access token). */
    public static void signIn(String id, String name) {
        userId = id;
        userName = name;
        if (id == null) {
            AccessToken.setCurrentAccessToken(null);
        }
    }

    /** The name of the device's Facebook user with this id, null for another user. */
    public static String userName(String id) {
        return id != null && id.equals(userId) ? userName : null;
    }

    /**
     * The callback is kept here, not registered with the CallbackManager as the SDK does.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * The permissions are ignored.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> target = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target == null) {
                    return;
                }
                if (userId != null) {
                    AccessToken token = new AccessToken(UUID.randomUUID().toString(), userId);
                    AccessToken.setCurrentAccessToken(token);
                    target.onSuccess(new LoginResult(token));
                } else {
                    target.onCancel();
                }
            }
        });
    }
}

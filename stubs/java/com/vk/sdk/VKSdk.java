/*
 * Stand-in for the VK SDK's VKSdk: there is no VK login screen on this host. The VK user of the device is
 * given by a test or a run's script (signIn); an authorization then issues a new token for that user, and
 * with no user it is denied (reported to the listener on the main looper).
 */
package com.vk.sdk;

import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.api.VKError;

import org.json.JSONObject;

import java.util.UUID;

public class VKSdk {
    private static VKSdkListener listener;
    private static VKAccessToken accessToken;
    private static JSONObject user;

    /** Signs the device's VK user in (null: out, which also ends the app's token). */
    public static void signIn(String userId, String firstName, String lastName) {
        try {
            user = userId == null ? null : new JSONObject().put("id", userId).put("first_name", firstName).put("last_name", lastName);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        if (userId == null) {
            accessToken = null;
        }
    }

    /** The profile of the user of a token (the VK API's users.get), null for a token not issued here. */
    public static JSONObject user(VKAccessToken token) {
        return token != null && token == accessToken && user != null && user.optString("id").equals(token.userId) ? user : null;
    }

    public static void initialize(VKSdkListener sdkListener, String appId) {
        // appId is ignored here; VK's SDK uses it for its OAuth login.
        listener = sdkListener;
    }

    public static void authorize(String... scope) {
        authorize(scope, false, false);
    }

    public static void authorize(String[] scope, boolean revokeAccess, boolean forceOAuth) {
        // The scope and both flags are ignored here; VK's SDK asks the user to grant the scope's
        // permissions.
        final VKSdkListener target = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target == null) {
                    return;
                }
                if (user != null) {
                    VKAccessToken token = new VKAccessToken();
                    token.userId = user.optString("id");
                    token.accessToken = UUID.randomUUID().toString().replace("-", "");
                    token.secret = UUID.randomUUID().toString().replace("-", "");
                    target.onReceiveNewToken(token);
                } else {
                    target.onAccessDenied(new VKError("no VK user"));
                }
            }
        });
    }

    public static VKAccessToken getAccessToken() {
        return accessToken;
    }

    public static void setAccessToken(VKAccessToken token, boolean renewListener) {
        accessToken = token;
    }
}

/*
 * Stand-in for the VK SDK's VKSdk: there is no VK login screen on this host; with no token set,
 * an authorization is denied (reported to the listener on the main looper).
 */
package com.vk.sdk;

import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.api.VKError;

public class VKSdk {
    private static VKSdkListener listener;
    private static VKAccessToken accessToken;

    public static void initialize(VKSdkListener sdkListener, String appId) {
        listener = sdkListener;
    }

    public static void authorize(String... scope) {
        authorize(scope, false, false);
    }

    public static void authorize(String[] scope, boolean revokeAccess, boolean forceOAuth) {
        final VKSdkListener target = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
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

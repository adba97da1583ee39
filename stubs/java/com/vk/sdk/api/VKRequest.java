/*
 * Stand-in for the VK SDK's VKRequest: no VK API server is reached from this host. users.get with the
 * app's token answers the device's VK user (VKSdk.signIn); any other request ends in onError. Posted on
 * the main looper.
 */
package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.VKSdk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class VKRequest {
    private static final Map<Long, VKRequest> registered = new HashMap<Long, VKRequest>();
    private static long nextId = 1;

    public boolean secure = true;
    public boolean useSystemLanguage = true;
    private final String method;
    private Long id;

    public VKRequest(String method, VKParameters parameters) {
        this.method = method;
    }

    public enum VKProgressType {
        Download, Upload
    }

    public abstract static class VKRequestListener {
        public void onComplete(VKResponse response) {
        }

        public void onError(VKError error) {
        }

        public void onProgress(VKProgressType progressType, long bytesLoaded, long bytesTotal) {
        }

        public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
        }
    }

    public long registerObject() {
        id = nextId++;
        registered.put(id, this);
        return id;
    }

    public static VKRequest getRegisteredRequest(long id) {
        return registered.get(id);
    }

    public void unregisterObject() {
        registered.remove(id);
    }

    public void executeWithListener(final VKRequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject user = VKSdk.user(VKSdk.getAccessToken());
                if (method.equals("users.get") && user != null) {
                    VKResponse response = new VKResponse();
                    response.json = new JSONObject();
                    try {
                        response.json.put("response", new JSONArray().put(user));
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                    listener.onComplete(response);
                } else {
                    listener.onError(new VKError("VK API unreachable: " + method));
                }
            }
        });
    }
}

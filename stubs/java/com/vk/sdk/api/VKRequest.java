/*
 * Stand-in for the VK SDK's VKRequest: no VK API server is reached from this host, so a request
 * ends in onError, posted on the main looper.
 */
package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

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
                listener.onError(new VKError("VK API unreachable: " + method));
            }
        });
    }
}

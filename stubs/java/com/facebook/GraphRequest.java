/*
 * Stand-in for the Facebook SDK's GraphRequest: no Graph server is reached from this host. "me" with the
 * app's current access token answers the device's Facebook user (id, name and the business-scoped id);
 * any other request completes with an empty response (no JSON object). Posted on the main looper.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONObject;

import java.util.UUID;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;

    /**
     * Parameters and method are ignored; the SDK sends them with the request.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = null;
                String name = accessToken == null ? null : LoginManager.userName(accessToken.getUserId());
                if ("me".equals(graphPath) && accessToken == AccessToken.getCurrentAccessToken() && name != null) {
                    try {
                        me = new JSONObject().put("id", accessToken.getUserId()).put("name", name)
                                .put("token_for_business", UUID.nameUUIDFromBytes(("business:" + accessToken.getUserId()).getBytes()).toString());
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
                callback.onCompleted(new GraphResponse(me));
            }
        });
    }
}

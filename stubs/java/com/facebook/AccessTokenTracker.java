/* Stand-in for the Facebook SDK's AccessTokenTracker: tracks from construction; no token changes here. */
package com.facebook;

public abstract class AccessTokenTracker {
    private boolean tracking;

    public AccessTokenTracker() {
        tracking = true;
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public boolean isTracking() {
        return tracking;
    }

    public void stopTracking() {
        tracking = false;
    }
}

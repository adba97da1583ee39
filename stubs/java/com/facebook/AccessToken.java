/* Stand-in for the Facebook SDK's AccessToken: no Facebook user is signed in unless one is set. */
package com.facebook;

public final class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        // Trackers are not told, unlike the SDK.
        currentAccessToken = accessToken;
    }

    /** Signs a Facebook user in, as a test or a run's script does. */
    public static void signIn(String userId) {
        currentAccessToken = new AccessToken("token-" + userId, userId);
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}

/*
 * Stand-in for Google Play services' GoogleAuthUtil: issues a new OAuth token for the Google account
 * signed in on the device; for any other account there is none.
 */
package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.util.UUID;

public class GoogleAuthUtil {

    /**
     * The scope is ignored.
     */
    public static String getToken(Context context, String accountName, String scope) throws IOException, UserRecoverableAuthException {
        if (accountName == null || !accountName.equals(GoogleApiClient.deviceAccount)) {
            throw new IOException("no Google account " + accountName);
        }
        return "ya29." + UUID.randomUUID().toString().replace("-", "");
    }
}

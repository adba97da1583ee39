/*
 * Stand-in for Google Play services' GoogleAuthUtil: no Google account is signed in on this host,
 * so a token is never issued.
 */
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public class GoogleAuthUtil {

    public static String getToken(Context context, String accountName, String scope) throws IOException, UserRecoverableAuthException {
        throw new IOException("no Google account " + accountName);
    }
}

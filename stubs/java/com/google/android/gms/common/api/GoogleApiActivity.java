/*
 * Stand-in for Google Play services' GoogleApiActivity, the account picker that resolves SIGN_IN_REQUIRED:
 * there is no picker screen on this host. The device's Google account (GoogleApiClient.signIn) becomes
 * the app's account (RESULT_OK); with none on the device the sign-in is cancelled (RESULT_CANCELED).
 */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.os.Bundle;

public class GoogleApiActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleApiClient.appAccount = GoogleApiClient.deviceAccount;
        setResult(GoogleApiClient.deviceAccount != null ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}

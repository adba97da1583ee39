/*
 * Stand-in for Google Play services' ConnectionResult (the members the app calls): SIGN_IN_REQUIRED is
 * resolved on the account picker (GoogleApiActivity), whose result comes back to the activity.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.common.api.GoogleApiActivity;

public class ConnectionResult {
    public static final int SIGN_IN_REQUIRED = 4;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasResolution() {
        // Only sign-in has a resolution; Play services checks for a pending intent.
        return errorCode == SIGN_IN_REQUIRED;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (!hasResolution()) {
            throw new IntentSender.SendIntentException("no resolution");
        }
        activity.startActivityForResult(new Intent(activity, GoogleApiActivity.class), requestCode);
    }
}

/* Stand-in for the Facebook SDK's FacebookSdk: keeps the application context. */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    /**
     * Kept as given, not its application context.
     */
    public static void sdkInitialize(Context context) {
        applicationContext = context;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}

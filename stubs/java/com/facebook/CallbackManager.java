/*
 * Stand-in for the Facebook Android SDK's com.facebook.CallbackManager (a sign-in service's
 * client, not rebuilt): it hands activity results back to the callbacks registered with it.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Nothing is dispatched; the SDK calls the registered callbacks.
                    return false;
                }
            };
        }
    }
}

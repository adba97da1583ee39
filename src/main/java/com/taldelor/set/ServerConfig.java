/*
 * Exposes the media server endpoint as static fields and reads two feature flags from the app's
 * default SharedPreferences. FEC defaults to off and the background service to on. isAvailable
 * always reports true.
 */
package com.taldelor.set;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ServerConfig {

    private final SharedPreferences prefs;

    /**
     * These fields are static and not final, so a change made by any caller is seen by every user
     * of the class.
     */
    public static String host = "media-host.example";
    public static int port = 8081;
    public static int securePort = 8443;

    public ServerConfig(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isAvailable() {
        return true;
    }

    public boolean isFecEnabled() {
        return prefs.getBoolean("fecflag", false);
    }

    public boolean isBackgroundServiceEnabled() {
        return prefs.getBoolean("bgservice", true);
    }

}

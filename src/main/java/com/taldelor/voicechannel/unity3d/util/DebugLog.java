/*
 * A static switch in front of android.util.Log: debug and error messages reach Logcat only after
 * setEnabled(true), since logging starts disabled. logEnter and logExit add a fixed tag and an
 * Entering or Exiting prefix.
 */
package com.taldelor.voicechannel.unity3d.util;

import android.util.Log;

public class DebugLog {
    private static boolean enabled = false;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void logDebug(String tag, String object) {
        if (enabled) {
            Log.d(tag, object);
        }
    }

    public static void logError(String tag, String object) {
        if (enabled) {
            Log.e(tag, object);
        }
    }

    public static void logEnter(String methodName) {
        logDebug("VoiceChannel-Unity3D", "Entering " + methodName);
    }

    public static void logExit(String methodName) {
        logDebug("VoiceChannel-Unity3D", "Exiting " + methodName);
    }
}

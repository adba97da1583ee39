/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer (the Unity engine is not rebuilt here).
 * It keeps the game's activity and records every UnitySendMessage, so the start prints what the
 * game would get and tests read it.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Every message sent to the game, in order: {object, method, message}. */
    public static final List<String[]> messages = new ArrayList<String[]>();

    public static void UnitySendMessage(String object, String method, String message) {
        synchronized (messages) {
            messages.add(new String[] {object, method, message});
        }
    }
}

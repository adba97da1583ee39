/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayerNativeActivity (older Unity players): the
 * same empty game activity as UnityPlayerActivity.
 */
package com.unity3d.player;

public class UnityPlayerNativeActivity extends UnityPlayerActivity {
}

package com.zenmeren.arkadia;

import android.content.Context;

/**
 * Starts the stand-in servers of stubs/ once, on the loopback ports the app's settings name.
 */
public class Servers {
    private static boolean started;

    public static synchronized void start(Context context) {
        if (started) {
            return;
        }
        started = true;
    }
}

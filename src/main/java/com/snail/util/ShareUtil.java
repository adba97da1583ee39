package com.snail.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.snail.SnailApp;

/**
 * SharedPreferences 读写
 */
public class ShareUtil {

    /**
     * All keys share one private file, so keys from different callers must not collide.
     */
    private static SharedPreferences prefs() {
        return SnailApp.getContext().getSharedPreferences("snail_share", Context.MODE_PRIVATE);
    }

    public static String read(String key, String def) {
        return prefs().getString(key, def);
    }

    public static int read(String key, int def) {
        return prefs().getInt(key, def);
    }

    public static void save(String key, String value) {
        // commit writes synchronously, so a call on the main thread blocks until the file is
        // written.
        prefs().edit().putString(key, value).commit();
    }

    public static void save(String key, int value) {
        prefs().edit().putInt(key, value).commit();
    }
}

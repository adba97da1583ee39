package com.cyrorel.util;

import android.util.Log;

/**
 * 支付流程的调试日志
 */
public class LogInfo {

    public static void d(String tag, String msg) {
        // The tag is passed through unchanged. Output is at debug level.
        Log.d(tag, msg);
    }
}

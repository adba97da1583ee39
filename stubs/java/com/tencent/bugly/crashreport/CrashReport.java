/*
 * Stand-in for Tencent Bugly's com.tencent.bugly.crashreport.CrashReport (a crash-report service
 * whose servers no run may reach): it keeps what it was started with and counts the native test crashes
 * it was asked for; it reports nothing and crashes nothing.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    public static String appId;
    public static boolean isDebug;
    public static int nativeTestCrashes;

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        CrashReport.appId = appId;
        CrashReport.isDebug = isDebug;
    }

    public static void testNativeCrash() {
        if (appId != null) {
            nativeTestCrashes++;
        }
    }
}

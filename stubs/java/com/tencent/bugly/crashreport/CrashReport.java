/*
 * Stand-in for Tencent Bugly's com.tencent.bugly.crashreport.CrashReport (a crash-report service
 * whose servers no run may reach): it keeps what it was started with and reports nothing.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    public static String appId;

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        CrashReport.appId = appId;
    }

    public static void testNativeCrash() {
    }
}

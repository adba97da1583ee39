package com.cyrorel.util;

import android.app.Activity;

public class PermissionUtil {

    /**
     * These Activity methods exist from API 23, so all three calls need that level or later.
     */
    public static int checkSelfPermission(Activity activity, String permission) {
        return activity.checkSelfPermission(permission);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}

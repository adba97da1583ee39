package com.snail.util;

import android.content.res.Configuration;

import com.snail.SnailApp;

public class PhoneUtil {

    /**
     * 设备类型：平板返回 "pad"，其余 "phone"
     */
    public static String getDeviceType() {
        int size = SnailApp.getContext().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Only the size bits are compared, so LARGE and XLARGE both count as pad.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "pad" : "phone";
    }
}

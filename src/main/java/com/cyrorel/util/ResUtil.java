package com.cyrorel.util;

import android.content.Context;

import com.cyrorel.os.MyEngine;

/**
 * 按名称查找资源
 */
public class ResUtil {

    /**
     * Looks names up in the app's own package through MyEngine's context. Unknown names return 0.
     */
    private static int getId(String name, String type) {
        Context context = MyEngine.getEngine().getContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    // 名称不存在时抛出 Resources.NotFoundException
    public static String getString(String name) {
        return MyEngine.getEngine().getContext().getResources().getString(getStringId(name));
    }

    public static int getStringId(String name) {
        return getId(name, "string");
    }

    public static int getViewId(String name) {
        return getId(name, "id");
    }

    public static int getLayoutId(String name) {
        return getId(name, "layout");
    }

    // 名称不存在时返回0
    public static int getDrawableId(String name) {
        return getId(name, "drawable");
    }
}

package com.snail.statistic.register;

import android.app.Activity;

/**
 * 自定义统计
 */
public class UserDefHttpUtil {

    public static void resume(Activity activity, String channelID, String account, String gameID, String resolution) {
    }

    public static void pause(Activity activity, String channelID, String account, String gameID, String resolution) {
    }

    public static void event(Activity activity, String eventID, String channelID, String account, String gameID,
                             String resolution, String isJailBreak) {
    }
}

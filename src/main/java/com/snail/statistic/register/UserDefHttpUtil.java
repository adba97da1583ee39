package com.snail.statistic.register;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.snail.util.HttpUtil;
import com.snail.util.LogUtil;

/**
 * 自定义统计：游戏恢复、暂停和自定义事件，上传到 manifest 中 meta-data snail_userdef_url 指定的地址
 */
public class UserDefHttpUtil {
    public static final String TAG = "UserDefHttpUtil";

    public static void resume(Activity activity, String channelID, String account, String gameID, String resolution) {
        // Keys and type are fixed literals. Only the values go through HttpUtil.encode.
        post(activity, "type=resume&channelID=" + HttpUtil.encode(channelID) + "&account=" + HttpUtil.encode(account) + "&gameID="
                + HttpUtil.encode(gameID) + "&resolution=" + HttpUtil.encode(resolution));
    }

    public static void pause(Activity activity, String channelID, String account, String gameID, String resolution) {
        post(activity, "type=pause&channelID=" + HttpUtil.encode(channelID) + "&account=" + HttpUtil.encode(account) + "&gameID="
                + HttpUtil.encode(gameID) + "&resolution=" + HttpUtil.encode(resolution));
    }

    public static void event(Activity activity, String eventID, String channelID, String account, String gameID,
                             String resolution, String isJailBreak) {
        post(activity, "type=event&eventID=" + HttpUtil.encode(eventID) + "&channelID=" + HttpUtil.encode(channelID) + "&account="
                + HttpUtil.encode(account) + "&gameID=" + HttpUtil.encode(gameID) + "&resolution=" + HttpUtil.encode(resolution)
                + "&isJailBreak=" + HttpUtil.encode(isJailBreak));
    }

    /**
     * The URL is read from the manifest on every call. When it is missing, nothing is sent and the
     * caller gets no error, only a log line.
     */
    private static void post(Activity activity, final String data) {
        String url = null;
        try {
            Bundle metaData = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            if (metaData != null) { // 没有声明任何 meta-data 时为 null
                url = metaData.getString("snail_userdef_url");
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        // A NameNotFoundException leaves url null and ends here as well.
        if (url == null) {
            LogUtil.e(TAG, "no snail_userdef_url");
            return;
        }
        HttpUtil.post(url, data, new HttpUtil.HttpCallbackListener() {
            @Override
            public void onSuccess(String response) {
                // data is logged in full, including the account value.
                LogUtil.d(TAG, data + " result is " + response);
            }

            @Override
            public void onFailure(String errorMsg, Throwable tr) {
                LogUtil.e(TAG, data + " failed " + errorMsg);
            }
        });
    }
}

package com.snail.pushservice;

import android.content.Context;
import android.content.Intent;

import com.snail.SnailApp;

/**
 * 推送服务入口：启动或停止 NotificationService，由它连接推送服务器
 */
public class SnailPush {

    public static void startPushService(String apiKey, String host, String port) {
        Context context = SnailApp.getContext();
        Intent intent = new Intent(context, NotificationService.class);
        intent.putExtra(NotificationService.API_KEY, apiKey);
        intent.putExtra(NotificationService.HOST, host);
        // The port travels as a string. NotificationService parses it.
        intent.putExtra(NotificationService.PORT, port);
        // Calling this again reconnects with the new values, because onStartCommand disconnects
        // the previous manager.
        context.startService(intent);
    }

    public static void stopPushService() {
        Context context = SnailApp.getContext();
        context.stopService(new Intent(context, NotificationService.class));
    }
}

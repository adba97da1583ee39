package com.snail.pushservice;

/**
 * 推送服务入口
 */
public class SnailPush {

    public static void startPushService(String apiKey, String host, String port) {
    }

    public static void stopPushService() {
    }
}

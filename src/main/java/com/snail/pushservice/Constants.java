package com.snail.pushservice;

/**
 * Holds at most one XmppManager. NotificationService replaces it on each start and clears it on
 * destroy.
 */
public class Constants {
    /** 推送服务运行时的连接管理 */
    public static XmppManager xmppManager = null;
}

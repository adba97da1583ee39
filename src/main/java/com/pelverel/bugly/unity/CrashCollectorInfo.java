/*
 * Holds the crash-reporting settings that Gson fills from initCrashCollector's JSON, matching keys
 * to these field names.
 */
package com.pelverel.bugly.unity;

/**
 * @file CrashCollectorInfo.java
 * @brief crash collector信息的封装类
 */
public class CrashCollectorInfo {

    String appId;

    boolean isDebug;

    public String gameId;

    public String gameName;

    public String roleName;

    public String channelName;

    public String errorUrl;

    public String uploadFileUrl;

    public String nativeErrorUrl;
}

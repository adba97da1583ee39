package com.snail.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 崩溃上报需要回传的信息（单例）
 */
public class CatcherInfo {

    /**
     * Only getInstance is synchronized, not the fields. The fields must be set before
     * initExceptionCatcher, which reads some of them once.
     */
    private static CatcherInfo instance = null;

    private String errorUrl;
    private String uploadFileUrl;
    private String nativeErrorUrl;
    private String gameId;
    private String gameName;
    private String channelName;
    private String channelID;
    private String roleName;
    private String userAccount;
    /**
     * The same map is returned on every call and can be changed by callers. It is never replaced.
     */
    private Map<String, String> paramMap = new HashMap<String, String>();

    public static synchronized CatcherInfo getInstance() {
        if (instance == null) {
            instance = new CatcherInfo();
        }
        return instance;
    }

    public String getErrorUrl() {
        return errorUrl;
    }

    public void setErrorUrl(String errorUrl) {
        this.errorUrl = errorUrl;
    }

    public String getUploadFileUrl() {
        return uploadFileUrl;
    }

    public void setUploadFileUrl(String uploadFileUrl) {
        this.uploadFileUrl = uploadFileUrl;
    }

    public String getNativeErrorUrl() {
        return nativeErrorUrl;
    }

    public void setNativeErrorUrl(String nativeErrorUrl) {
        this.nativeErrorUrl = nativeErrorUrl;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelID() {
        return channelID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getUserAccount() {
        return userAccount;
    }

    /**
     * 登录账号，即上报中的 userAccount
     */
    public void setAccount(String account) {
        // There is no getAccount. The value is read back with getUserAccount.
        this.userAccount = account;
    }

    public Map<String, String> getParamMap() {
        return paramMap;
    }
}

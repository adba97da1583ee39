package com.snail.statistic.register;

import android.app.Activity;

/**
 * 注册服务客户端
 */
public class RegWebServiceNewClient {

    public void initRegisterServerAddress(String address) {
    }

    public void setDebugModel(boolean isDebug) {
    }

    public void commonRegister(Activity activity, String mobile, String password, String accessID, String accessPassword,
                               String accessType, String accessSeed, String gameId, String channelId, String mobileNo,
                               RegisterCallback callback) {
    }

    public void commonRegisterNew(Activity activity, String mobile, String password, String accessID, String accessPassword,
                                  String accessType, String accessSeed, String gameId, String channelId, String pid,
                                  String mobileNo, RegisterCallback callback) {
    }

    public void mobileRegister(Activity activity, String mobile, String password, String smsCode, String accessID,
                               String accessPassword, String accessType, String accessSeed, String gameId, String channelId,
                               RegisterCallback callback) {
    }

    public void accountActive(String account, String actKey, String gameId, String serverId, RegisterCallback callback) {
    }

    public void sendSMS(String mobile, RegisterCallback callback) {
    }

    public void OneKeyRegisterServlet(Activity activity, String channelid, String accessId, String accessPasswd,
                                      String accessType, String accessKey, String gameId, RegisterCallback callback) {
    }

    public void OneKeyRegisterServletNew(Activity activity, String channelid, String accessId, String accessPasswd,
                                         String accessType, String accessKey, String gameId, String pid,
                                         RegisterCallback callback) {
    }
}

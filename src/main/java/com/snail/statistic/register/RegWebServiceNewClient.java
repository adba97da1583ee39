package com.snail.statistic.register;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.cyrorel.net.BillingRegisterArrayHttpSession;
import com.cyrorel.net.BillingSecurity;
import com.cyrorel.net.HttpConnect;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpSession;
import com.cyrorel.net.OnHttpResultListener;

import org.json.JSONObject;

/**
 * 注册服务客户端：每个接口 POST 到 注册服务器地址/接口名，带接入方签名（sVerifyStr）的接口由
 * BillingRegisterArrayHttpSession 签名；服务器返回 code 为 1 时回调 onFinish(返回内容)，否则回调 onError
 */
public class RegWebServiceNewClient {
    private static final String TAG = "RegWebService";

    /**
     * Must be set through initRegisterServerAddress before any call. While it is null or empty,
     * every request ends in onError and nothing is sent.
     */
    private String serverAddress;
    /**
     * Only controls logging of the raw response. It never changes what is sent.
     */
    private boolean isDebug;

    public void initRegisterServerAddress(String address) {
        serverAddress = address;
    }

    public void setDebugModel(boolean isDebug) {
        this.isDebug = isDebug;
    }

    public void commonRegister(Activity activity, String mobile, String password, String accessID, String accessPassword,
                               String accessType, String accessSeed, String gameId, String channelId, String mobileNo,
                               RegisterCallback callback) {
        // Each call builds its own signed session from the access values passed in, so different
        // credentials can be used per request.
        RegisterSession session = new RegisterSession(accessID, accessPassword, accessType, accessSeed);
        session.addBillingPair("mobile", mobile);
        session.addBillingPair("password", password);
        session.addBillingPair("gameId", gameId);
        session.addBillingPair("channelId", channelId);
        session.addBillingPair("mobileNo", mobileNo);
        request("commonRegister", session, callback);
    }

    public void commonRegisterNew(Activity activity, String mobile, String password, String accessID, String accessPassword,
                                  String accessType, String accessSeed, String gameId, String channelId, String pid,
                                  String mobileNo, RegisterCallback callback) {
        RegisterSession session = new RegisterSession(accessID, accessPassword, accessType, accessSeed);
        session.addBillingPair("mobile", mobile);
        session.addBillingPair("password", password);
        session.addBillingPair("gameId", gameId);
        session.addBillingPair("channelId", channelId);
        session.addBillingPair("pid", pid);
        session.addBillingPair("mobileNo", mobileNo);
        request("commonRegisterNew", session, callback);
    }

    public void mobileRegister(Activity activity, String mobile, String password, String smsCode, String accessID,
                               String accessPassword, String accessType, String accessSeed, String gameId, String channelId,
                               RegisterCallback callback) {
        RegisterSession session = new RegisterSession(accessID, accessPassword, accessType, accessSeed);
        session.addBillingPair("mobile", mobile);
        session.addBillingPair("password", password);
        session.addBillingPair("smsCode", smsCode);
        session.addBillingPair("gameId", gameId);
        session.addBillingPair("channelId", channelId);
        request("mobileRegister", session, callback);
    }

    public void accountActive(String account, String actKey, String gameId, String serverId, RegisterCallback callback) {
        // accountActive and sendSMS use a plain HttpSession, so these requests carry no access
        // signature.
        HttpSession session = new HttpSession();
        session.addParam("account", account);
        session.addParam("actKey", actKey);
        session.addParam("gameId", gameId);
        session.addParam("serverId", serverId);
        request("accountActive", session, callback);
    }

    public void sendSMS(String mobile, RegisterCallback callback) {
        HttpSession session = new HttpSession();
        session.addParam("mobile", mobile);
        request("sendSMS", session, callback);
    }

    public void OneKeyRegisterServlet(Activity activity, String channelid, String accessId, String accessPasswd,
                                      String accessType, String accessKey, String gameId, RegisterCallback callback) {
        RegisterSession session = new RegisterSession(accessId, accessPasswd, accessType, accessKey);
        // The key is lowercase channelid here, unlike channelId in the other register calls. The
        // server expects this exact name.
        session.addBillingPair("channelid", channelid);
        session.addBillingPair("gameId", gameId);
        request("OneKeyRegisterServlet", session, callback);
    }

    public void OneKeyRegisterServletNew(Activity activity, String channelid, String accessId, String accessPasswd,
                                         String accessType, String accessKey, String gameId, String pid,
                                         RegisterCallback callback) {
        RegisterSession session = new RegisterSession(accessId, accessPasswd, accessType, accessKey);
        session.addBillingPair("channelid", channelid);
        session.addBillingPair("gameId", gameId);
        session.addBillingPair("pid", pid);
        request("OneKeyRegisterServletNew", session, callback);
    }

    /**
     * Each path below ends in exactly one call to onFinish or onError.
     */
    private void request(final String method, HttpSession session, final RegisterCallback callback) {
        if (TextUtils.isEmpty(serverAddress)) {
            callback.onError("register server address is null");
            return;
        }
        // Runs after the caller has added every billing pair and before the session is sent.
        if (session instanceof RegisterSession) {
            ((RegisterSession) session).buildParamPair();
        }
        // Example: base address A and method sendSMS give A/sendSMS. An address ending in / gives
        // a double slash.
        session.setAddress(serverAddress + "/" + method);
        HttpConnect connect = new HttpConnect();
        connect.setOnHttpResultListener(new OnHttpResultListener() {
            @Override
            public void onHttpResult(HttpResult httpResult) {
                if (!httpResult.isSuccess()) {
                    // Transport failures report the HTTP error value as text, not a response body.
                    callback.onError(String.valueOf(httpResult.getHttpError()));
                    return;
                }
                String response = String.valueOf(httpResult.getHttpSession().getResponseData());
                if (isDebug) {
                    Log.d(TAG, method + " response " + response);
                }
                try {
                    // Success needs a JSON object whose integer code is 1. Non-JSON text, a
                    // missing code or any other value falls through to onError with the raw
                    // response.
                    if (new JSONObject(response).getInt("code") == 1) {
                        callback.onFinish(response);
                        return;
                    }
                } catch (Exception e) {
                    // A parse failure is only logged and then reported through onError below.
                    Log.e(TAG, method + " response error", e);
                }
                callback.onError(response);
            }
        });
        connect.request(session);
    }

    /** 按注册方式签名的请求，签名用调用方给的接入信息 */
    private static class RegisterSession extends BillingRegisterArrayHttpSession {
        private final BillingSecurity security;

        RegisterSession(String accessId, String accessPasswd, String accessType, String seed) {
            // BillingSecurity takes the type before the password, unlike this constructor.
            security = new BillingSecurity(accessId, accessType, accessPasswd, seed);
        }

        @Override
        public BillingSecurity getSecurity() {
            return security;
        }
    }
}

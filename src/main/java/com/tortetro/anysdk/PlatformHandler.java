/*
 * Turns numbered request messages into calls on the SnailAnySDKUser singleton, running each on the
 * thread of the Looper given at construction. A sender puts a request code in what and the
 * arguments in the message's Bundle. handleMessage reads them by fixed keys and forwards them, and
 * it passes the SdkListener it owns to init. The switch-account check is the one request whose
 * answer comes back at once, so it is relayed straight to Unity through SdkListener.callback.
 * Exceptions are caught and logged, so a failing request does not break the looper.
 */
package com.tortetro.anysdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tortetro.joinutil.SnailAnySDKUser;

public class PlatformHandler extends Handler {
    /**
     * Request codes for msg.what; each handled code maps to one SnailAnySDKUser call below, and a
     * code with no case, this one included, falls through to default and does nothing.
     */
    public static final int REQ_APPSETTING = 0;

    /**
     * 调用初始化
     */
    public static final int REQ_INIT = 1;

    /**
     * 二次启动
     */
    public static final int SECOND_INIT = 8;

    /**
     * 调用登陆
     */
    public static final int REQ_LOGIN = 2;

    /**
     * 调用注销
     */
    public static final int REQ_LOGOUT = 3;

    /**
     * 调用支付
     */
    public static final int REQ_PAYPRODUCT = 4;

    /**
     * 调用切换账号
     */
    public static final int REQ_SWITCHACCOUNT = 5;

    /**
     * 支付渠道是否有切换账号方法
     */
    public static final int REQ_HASSWITCHACCOUNT = 6;

    /**
     * 创建第三方订单号
     */
    public static final int REQ_ORDER = 7;

    /**
     * 日志TAG
     */
    private static final String TAG = "AnySdk";

    /**
     * MainActivity上下文
     */
    private Activity mActivity = null;

    /**
     * 渠道SDK的回调实现类
     */
    private SdkListener sdkListener = null;

    /**
     * The looper decides which thread handleMessage runs on; the SdkListener made here is handed
     * to every init request unless setSdkListener replaces it first.
     */
    public PlatformHandler(Activity activity, Looper looper) {
        super(looper);
        mActivity = activity;
        sdkListener = new SdkListener();
    }

    /**
     * 处理请求消息
     *
     * @param msg 消息内容
     */
    @Override
    public void handleMessage(Message msg) {
        // Any exception from the SDK calls is logged in the catch below and swallowed, so a failed
        // request is dropped without reaching the looper.
        try {
            super.handleMessage(msg);
            // getData never returns null; missing keys yield defaults, so an absent int reads as
            // 0, an absent boolean as false and an absent string as null.
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case REQ_INIT:
                    SnailAnySDKUser.getInstance().callInitFunction(mActivity,
                            bundle.getInt("orientation"),
                            bundle.getBoolean("debugMode"), sdkListener);
                    Log.d(TAG, "======================================   end init  =========================================");
                    break;
                case SECOND_INIT:
                    // A new Intent is built that carries only the debugMode extra, so no other
                    // extras travel on this path.
                    Intent intent = new Intent();
                    intent.putExtra("debugMode", bundle.getBoolean("debugMode"));
                    SnailAnySDKUser.getInstance().callonNewIntentFunction(intent);
                    Log.d(TAG, "======================================   end secondInit  =========================================");
                    break;
                case REQ_LOGIN:
                    SnailAnySDKUser.getInstance().callLoginFunction(mActivity);
                    Log.d(TAG, "======================================   end login  =========================================");
                    break;
                case REQ_LOGOUT:
                    SnailAnySDKUser.getInstance().callLogoutFunction(mActivity);
                    Log.d(TAG, "======================================   end logout  =========================================");
                    break;
                case REQ_PAYPRODUCT:
                    // The twelve arguments are read by name in the order the pay call takes them;
                    // amount and price read as 0 if the sender left them out.
                    SnailAnySDKUser.getInstance().callPayFunction(mActivity,
                            bundle.getString("serial"),
                            bundle.getString("productId"),
                            bundle.getInt("amount"),
                            bundle.getInt("price"),
                            bundle.getString("productName"),
                            bundle.getString("desc"),
                            bundle.getString("userId"),
                            bundle.getString("fontURL"),
                            bundle.getString("backURL"),
                            bundle.getString("token"),
                            bundle.getString("channelOrder"),
                            bundle.getString("signature"));
                    Log.d(TAG, "======================================   end pay  =========================================");
                    break;
                case REQ_SWITCHACCOUNT:
                    SnailAnySDKUser.getInstance().callSwitchAccountFunction();
                    Log.d(TAG, "======================================   end switchAccount  =========================================");
                    break;
                case REQ_HASSWITCHACCOUNT:
                    // The answer is sent back right away; for true, callback builds
                    // {"data":"true"} and delivers it to the Unity method
                    // OnhasSwitchAccountCallback.
                    boolean hasSwitchAccount = SnailAnySDKUser.getInstance().callChannelhasSwitchAccountFunction();
                    SdkListener.callback("hasSwitchAccount", new Object[]{hasSwitchAccount});
                    Log.d(TAG, "======================================   end hasSwitchAccount  =========================================");
                    break;
                case REQ_ORDER:
                    // The bundle keys must match the sender's spelling exactly, strServrID
                    // included, or that argument reads as null.
                    SnailAnySDKUser.getInstance().callCreateOrderNoFunction(mActivity,
                            bundle.getString("strGameID"),
                            bundle.getString("strServrID"),
                            bundle.getString("strAccountID"),
                            bundle.getString("extra")
                    );
                    Log.d(TAG, "======================================   end createOrder  =========================================");
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            Log.e(TAG, "handleMessage error ", e);
        }

    }

    public SdkListener getSdkListener() {
        return sdkListener;
    }

    /**
     * Replacing the listener only affects REQ_INIT messages handled afterwards, because the field
     * is read each time an init message runs.
     */
    public void setSdkListener(SdkListener sdkListener) {
        this.sdkListener = sdkListener;
    }

}

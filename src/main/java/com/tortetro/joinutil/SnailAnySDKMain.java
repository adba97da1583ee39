/*
 * Adapts typed calls into the Object[] form that the CPlatformSupport singleton takes, and keeps
 * no state of its own. Most methods pack their arguments, often with the Activity first, into an
 * array in a fixed order and pass it to the matching CPlatformSupport method. The lifecycle and
 * switch-account methods pass no arguments. The arrays carry no names, so the element order in
 * each method is the contract with the receiver, and that order differs between methods. Only
 * callInit catches exceptions, and only callChannelhasSwitchAccount returns a value.
 */
package com.tortetro.joinutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tortetro.sdk.CPlatformSupport;

/**
 * 渠道SDK调用封装
 */

public class SnailAnySDKMain {

    /**
     * <b>Function:</b> callPay <br>
     * <b>Summary:</b> 支付<br>
     */
    public void callPay(Activity mActivity, String serial,
                        String productId, int amount, int price,
                        String productName, String desc, String userId, String fontURL,
                        String backURL, String token, String channelOrder, String signature) {
        // fontURL 不传给平台
        Object[] obj = new Object[]{mActivity, serial, productId,
                amount, price, productName, desc,
                userId, backURL, token, channelOrder, signature};
        // The array holds twelve elements, with backURL at index 8 right after userId; amount and
        // price are boxed to Integer.
        CPlatformSupport.getInstance().payProduct(obj);
    }

    /**
     * <b>Function:</b> callCreateOrderNo <br>
     * <b>Summary:</b> 获取第三方订单号接口<br>
     */
    public void callCreateOrderNo(Activity mActivity, String strGameID,
                                  String strServrID, String strAccountID, String extra) {
        // Five elements: the Activity, then the game, server and account IDs, then extra.
        Object[] obj = new Object[]{mActivity, strGameID, strServrID,
                strAccountID, extra};
        CPlatformSupport.getInstance().createOrderNo(obj);
    }


    /**
     * <b>Function:</b> callInit <br>
     * <b>Summary:</b> 初始化接口<br>
     */
    public void callInit(Activity mActivity, int deviceOri, boolean isDebug,
                         SnailAnySDKListener cp) {

        // If the package lookup or the init call throws, the stack trace is printed and this
        // method returns normally, and nothing is sent to cp from here.
        try {
            // getApplicationInfo throws PackageManager.NameNotFoundException for an unknown
            // package, which skips the init call below.
            mActivity.getPackageManager()
                    .getApplicationInfo(mActivity.getPackageName(),
                            PackageManager.GET_META_DATA);
            int PLATFORM_ANYSDK = 0;
            int platForm = PLATFORM_ANYSDK;
            String channelId = "";

            // Six elements in this order: Activity, platform code 0, channel ID, orientation,
            // debug flag, listener.
            Object[] obj = new Object[]{mActivity, platForm, channelId, deviceOri, isDebug, cp};
            CPlatformSupport.getInstance().init(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * <b>Function:</b> callLogin <br>
     * <b>Summary:</b> 登录<br>
     */
    public void callLogin(Activity mActivity) {
        Object[] obj = new Object[]{mActivity};
        CPlatformSupport.getInstance().login(obj);
    }

    /**
     * <b>Function:</b> callOn Start() <br>
     * <b>Summary:</b> 生命进入onStart()中调用<br>
     */
    public void callOnStart() {
        // The lifecycle forwards such as this one send no data, not even the Activity, unlike
        // login and logout.
        CPlatformSupport.getInstance().onStart();
    }

    /**
     * <b>Function:</b> callOn Restart() <br>
     * <b>Summary:</b> 生命进入onRestart()中调用<br>
     */
    public void callOnRestart() {
        CPlatformSupport.getInstance().onRestart();
    }

    /**
     * <b>Function:</b> callOn Pause() <br>
     * <b>Summary:</b> 生命进入Pause()中调用<br>
     */
    public void callOnPause() {
        CPlatformSupport.getInstance().onPause();
    }

    /**
     * <b>Function:</b> callOn Resume() <br>
     * <b>Summary:</b> 生命进入onResume()中调用<br>
     */
    public void callOnResume() {
        CPlatformSupport.getInstance().onResume();
    }

    /**
     * <b>Function:</b> callOn Stop() <br>
     * <b>Summary:</b> 生命进入onStop()中调用<br>
     */
    public void callOnStop() {
        CPlatformSupport.getInstance().onStop();
    }

    /**
     * <b>Function:</b> callOn Destory() <br>
     * <b>Summary:</b> 生命进入 onDestroy()中调用<br>
     */
    public void callOnDestory() {
        CPlatformSupport.getInstance().onDestroy();
    }

    /**
     * <b>Function:</b> callLogout <br>
     * <b>Summary:</b> 注销用户<br>
     */
    public void callLogout(Activity mActivity) {
        Object[] obj = new Object[]{mActivity};
        CPlatformSupport.getInstance().logout(obj);
    }

    /**
     * <b>Function:</b> callEnterUserCenter <br>
     * <b>Summary:</b> 进入用户中心入口<br>
     */
    public void callEnterUserCenter(Activity mActivity) {

        Object[] obj = new Object[]{mActivity};
        CPlatformSupport.getInstance().enterUserCenter(obj);
    }

    /**
     * Same one-element Activity array as login, logout and the user center entry.
     */
    public void callExitGameSDK(Activity mActivity) {

        Object[] obj = new Object[]{mActivity};
        CPlatformSupport.getInstance().exitGame(obj);
    }

    /**
     * <b>Function:</b> callSubmitLogin <br>
     * <b>Summary:</b> 数据上报接口<br>
     */
    public void callSubmitLogin(int nRoleLevel, final String strRoleName,
                                final String strRoleId, final String strServrID, final String strServrName,
                                final String accountID, boolean floatWindowState) {
        // Seven elements, with server ID before server name and the float window flag last; this
        // log line uses the tag appstore, not AnySdk.
        Object[] obj = new Object[]{nRoleLevel, strRoleName, strRoleId,
                strServrID, strServrName, accountID, floatWindowState};
        Log.w("appstore", "callSubmitLogin");
        CPlatformSupport.getInstance().submitLogin(obj);
    }

    public void callCreateRole(final String strRoleName,
                               final String strRoleId, final String strServrName, final String strServrID) {
        // The order here is role name, role ID, server name, server ID, which puts server name
        // before server ID, the opposite of callSubmitLogin.
        Object[] obj = new Object[]{strRoleName, strRoleId, strServrName,
                strServrID};
        CPlatformSupport.getInstance().createRole(obj);
    }

    /**
     * <b>Function:</b> callChannelhasSwitchAccount <br>
     * <b>Summary:</b> 渠道是否有切换账号接口<br>
     */
    public boolean callChannelhasSwitchAccount() {
        // The boolean comes back directly to the caller instead of going through the listener.
        return CPlatformSupport.getInstance().channelhasSwitchAccount();
    }

    /**
     * <b>Function:</b> callSwitchAccount <br>
     * <b>Summary:</b> 切换账号<br>
     */
    public void callSwitchAccount() {
        CPlatformSupport.getInstance().switchAccount();
    }

    /**
     * <b>Function:</b> callOnActivityResult <br>
     * <b>Summary:</b> 回调onActivityResult接口<br>
     */
    public void callOnActivityResult(int requestCode, int resultCode,
                                     Intent data) {
        // The two codes are boxed to Integer, and data is passed exactly as received, which
        // Android can deliver as null.
        Object[] objs = new Object[]{requestCode, resultCode, data};
        CPlatformSupport.getInstance().onActivityResult(objs);
    }

    public void AppOnCreate(Context context) {

        // The three application hooks each wrap a Context rather than an Activity in a one-element
        // array.
        Object[] objs = new Object[]{context};

        CPlatformSupport.getInstance().appOnCreate(objs);

    }

    public void AppOnTerminate(Context context) {

        Object[] objs = new Object[]{context};

        CPlatformSupport.getInstance().appOnTerminate(objs);

    }

    public void AppAttachBaseContext(Context base) {

        Object[] objs = new Object[]{base};

        CPlatformSupport.getInstance().appAttachBaseContext(objs);

    }

    public void callonNewIntent(Intent intent) {

        // The Intent is wrapped alone, with no Activity alongside it.
        Object[] object = new Object[]{intent};

        CPlatformSupport.getInstance().onNewIntent(object);
    }

    public void callRoleLevelUp(Activity mActivity, int nRoleLevel,
                                String strServrName, String strServrID) {
        // Server name comes before server ID here, while callRoleSubmitTask, callCostSubmit,
        // callRefreshRank and callFriendNum put the ID first.
        Object[] objs = new Object[]{mActivity, nRoleLevel, strServrName, strServrID};
        CPlatformSupport.getInstance().roleLevelUp(objs);
    }

    public void callRoleSubmitTask(Activity mActivity, int iTaskID,
                                   String strTaskName, String strServrID, String strServrName) {
        // The task ID is boxed to Integer and sits between the Activity and the task name.
        Object[] objs = new Object[]{mActivity, iTaskID, strTaskName, strServrID,
                strServrName};
        CPlatformSupport.getInstance().roleSubmitTask(objs);
    }

    public void callCostSubmit(Activity mActivity, int iCost, String strServrID,
                               String strServrName) {
        // Cost, rank and friend count share one shape: Activity, a boxed number, server ID, server
        // name.
        Object[] objs = new Object[]{mActivity, iCost, strServrID, strServrName};
        CPlatformSupport.getInstance().costSubmit(objs);
    }

    public void callRefreshRank(Activity mActivity, int iRank, String strServrID,
                                String strServrName) {
        Object[] objs = new Object[]{mActivity, iRank, strServrID, strServrName};
        CPlatformSupport.getInstance().refreshRank(objs);
    }

    public void callFriendNum(Activity mActivity, int iFriends, String strServrID,
                              String strServrName) {
        Object[] objs = new Object[]{mActivity, iFriends, strServrID, strServrName};
        CPlatformSupport.getInstance().friendNum(objs);
    }

    /**
     * <b>Function:</b> callLaunchSuccess <br>
     * <b>Summary:</b> 游戏启动成功<br>
     */
    public void callLaunchSuccess(Activity mActivity) {
        // Launch success and launch failure both lead with the Activity; failure adds extra as a
        // second element.
        CPlatformSupport.getInstance().launchSuccess(new Object[]{mActivity});
    }

    /**
     * <b>Function:</b> callLaunchFail <br>
     * <b>Summary:</b> 游戏启动失败<br>
     */
    public void callLaunchFail(Activity mActivity, String extra) {
        CPlatformSupport.getInstance().launchFail(new Object[]{mActivity, extra});
    }

    public void callOnCreate(Activity mActivity) {
        CPlatformSupport.getInstance().onCreate(new Object[]{mActivity});
    }

    public void callonShowAchievements(Activity mActivity) {
        CPlatformSupport.getInstance().onShowAchievements(
                new Object[]{mActivity});
    }

    public void callonUnlockAchievements(String achievementID) {
        // Only the achievement ID is sent, with no Activity, unlike callonShowAchievements.
        CPlatformSupport.getInstance()
                .onUnlock(new Object[]{achievementID});
    }

    public void callOnShowWebView(Activity mActivity, String url) {
        CPlatformSupport.getInstance().onShowWebView(
                new Object[]{mActivity, url});
    }

    public void callOnShowFBWebView(Activity mActivity, String url) {
        // Same {Activity, url} array as callOnShowWebView, but routed to the variant without a
        // close button.
        CPlatformSupport.getInstance().onShowWebViewWithoutClosebtn(
                new Object[]{mActivity, url});
    }

    public void callOnShowFloatWindow() {
        // An empty array is passed rather than null, here and in callOnHideFloatWindow.
        CPlatformSupport.getInstance().onShowFloatWindow(
                new Object[]{});
    }

    public void callOnHideFloatWindow() {
        CPlatformSupport.getInstance().onHideFloatWindow(
                new Object[]{});
    }


}

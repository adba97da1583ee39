package com.tortetro.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.cyrorel.BillingCallback;
import com.cyrorel.BillingCallbackResult;
import com.cyrorel.BillingLoginCallbackType;
import com.cyrorel.BillingService;
import com.cyrorel.BillingVersion;
import com.tortetro.joinutil.Consts;
import com.tortetro.joinutil.SnailAnySDKListener;

import java.util.Locale;

/**
 * 渠道SDK：游戏经SnailAnySDKMain调用，由账号与支付SDK（com.cyrorel.BillingService）实现，
 * 结果通过init时传入的SnailAnySDKListener回调给游戏
 */
public class CPlatformSupport {
    private static final String TAG = "AnySdk";
    private static CPlatformSupport instance;

    private Activity mActivity;
    private SnailAnySDKListener mListener;

    public static CPlatformSupport getInstance() {
        if (instance == null) {
            instance = new CPlatformSupport();
        }
        return instance;
    }

    /**
     * {Activity, platform, channelId, orientation, isDebug, listener}；
     * 游戏id、BillingVersion、语言、登录回调类型来自manifest的meta-data
     */
    public void init(Object[] objs) {
        mActivity = (Activity) objs[0];
        mListener = (SnailAnySDKListener) objs[5];
        try {
            Bundle meta = mActivity.getPackageManager()
                    .getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            BillingService.setSandBox((Boolean) objs[4]);
            BillingService.setGameId(String.valueOf(meta.get("cyrorel.GameId")));
            BillingService.setVersion(BillingVersion.valueOf(meta.getString("cyrorel.BillingVersion")));
            if (meta.containsKey("cyrorel.Locale")) {
                BillingService.setLocale(new Locale(meta.getString("cyrorel.Locale")));
            }
            if (meta.containsKey("cyrorel.LoginCallbackType")) {
                BillingService.setLoginCallbackType(BillingLoginCallbackType.valueOf(meta.getString("cyrorel.LoginCallbackType")));
            }
            mListener.onInitFinished(Consts.SNAIL_PLATFORM_INIT_SUCCESS);
        } catch (Exception e) {
            Log.e(TAG, "init error ", e);
            mListener.onInitFinished(Consts.SNAIL_PLATFORM_INIT_FAILED);
        }
    }

    public void login(Object[] objs) {
        mActivity = (Activity) objs[0];
        BillingService.login(mActivity, null, createCallback(false));
    }

    public void logout(Object[] objs) {
        BillingService.logout((Activity) objs[0]);
        mListener.onLogoutFinished(Consts.SNAIL_LOGOUT_STATUS_SUCCESS, "");
    }

    public boolean channelhasSwitchAccount() {
        return true;
    }

    public void switchAccount() {
        BillingService.loginChange(mActivity, null, createCallback(true));
    }

    /**
     * SDK报告的登录即视为游戏验证通过（BillingService.loginSuccess），再回调游戏：
     * accountName为账号或第三方用户名，openID为密码（按登录回调类型为明文或MD5）或第三方用户id，
     * overtimeDate为其余数据（是否新注册，或第三方token）
     */
    private BillingCallback createCallback(final boolean isSwitch) {
        BillingCallback callback = new BillingCallback();
        callback.addAction(BillingCallback.ACTION_LOGIN, new BillingCallbackResult() {
            @Override
            public void onResult(int resultCode, String action, String[] args) {
                if (resultCode != 1 || args == null) {
                    if (isSwitch) {
                        mListener.onSwitchAccountFinished(Consts.SNAIL_SWITCH_ACCOUNT_FAIL, "");
                    } else {
                        mListener.onLoginFinished(Consts.SNAIL_LOGIN_STATUS_CANCEL, "", "", "");
                    }
                    return;
                }
                BillingService.loginSuccess(mActivity);
                StringBuilder rest = new StringBuilder();
                for (int i = 3; i < args.length; i++) {
                    rest.append(i > 3 ? "," : "").append(args[i]);
                }
                int code = "type.random".equals(args[0]) ? Consts.SNAIL_LOGIN_STATUS_GUEST_SUCCESS : Consts.SNAIL_LOGIN_STATUS_SUCCESS;
                if (isSwitch) {
                    mListener.onSwitchAccountFinished(Consts.SNAIL_SWITCH_ACCOUNT_SUCCESS, args[1]);
                }
                mListener.onLoginFinished(code, args[1], args[2], rest.toString());
            }
        });
        callback.addAction(BillingCallback.ACTION_BIND_ACCOUNT, new BillingCallbackResult() {
            @Override
            public void onResult(int resultCode, String action, String[] args) {
                mListener.onBindAccountCallback(Consts.SNAIL_OFFICIAL_BIND_ACCOUNT_SUCCESS, args[0]);
            }
        });
        return callback;
    }

    /**
     * 也承载二次初始化：extra "debugMode"
     */
    public void onNewIntent(Object[] objs) {
        Intent intent = (Intent) objs[0];
        if (intent != null && intent.hasExtra("debugMode")) {
            BillingService.setSandBox(intent.getBooleanExtra("debugMode", false));
        }
    }

    public void onCreate(Object[] objs) {
        mActivity = (Activity) objs[0];
    }

    // SDK的页面在自己的Activity中处理结果与生命周期
    public void onActivityResult(Object[] objs) {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void appOnCreate(Object[] objs) {
    }

    public void appOnTerminate(Object[] objs) {
    }

    public void appAttachBaseContext(Object[] objs) {
    }

    // 以下接口由支付、用户中心等功能实现

    public void payProduct(Object[] objs) {
    }

    public void createOrderNo(Object[] objs) {
    }

    public void enterUserCenter(Object[] objs) {
    }

    public void exitGame(Object[] objs) {
    }

    public void submitLogin(Object[] objs) {
    }

    public void createRole(Object[] objs) {
    }

    public void roleLevelUp(Object[] objs) {
    }

    public void roleSubmitTask(Object[] objs) {
    }

    public void costSubmit(Object[] objs) {
    }

    public void refreshRank(Object[] objs) {
    }

    public void friendNum(Object[] objs) {
    }

    public void onShowAchievements(Object[] objs) {
    }

    public void onUnlock(Object[] objs) {
    }

    public void onShowWebView(Object[] objs) {
    }

    public void onShowWebViewWithoutClosebtn(Object[] objs) {
    }

    public void onShowFloatWindow(Object[] objs) {
    }

    public void onHideFloatWindow(Object[] objs) {
    }
}

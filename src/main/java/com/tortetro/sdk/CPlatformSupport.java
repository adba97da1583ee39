package com.tortetro.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.cyrorel.BillingCallback;
import com.cyrorel.BillingCallbackResult;
import com.cyrorel.BillingLoginCallbackType;
import com.cyrorel.BillingService;
import com.cyrorel.BillingVersion;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.google.GoogleApiService;
import com.cyrorel.net.HttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.session.abroad.BillingLoginSessionAbroad;
import com.cyrorel.session.response.BillingLoginResponse;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.tortetro.joinutil.Consts;
import com.tortetro.joinutil.SnailAnySDKListener;

import java.util.Locale;

/**
 * 渠道SDK：游戏经SnailAnySDKMain调用，由账号与支付SDK（com.cyrorel.BillingService）实现，
 * 结果通过init时传入的SnailAnySDKListener回调给游戏
 */
public class CPlatformSupport {
    private static final String TAG = "AnySdk";
    private static final int REQUEST_ACHIEVEMENTS = 9003;
    /**
     * Made on the first getInstance; mActivity and mListener are shared by every call.
     */
    private static CPlatformSupport instance;

    /**
     * Replaced by init, login, onCreate and enterUserCenter; switchAccount, submitLogin and the
     * float window use whichever was set last.
     */
    private Activity mActivity;
    /**
     * Set only in init, and every result below reaches the game through it, so init must come
     * first.
     */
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
        // Only indexes 0, 4 and 5 are read; the listener is stored before the try so a failure can
        // still be reported.
        mActivity = (Activity) objs[0];
        mListener = (SnailAnySDKListener) objs[5];
        try {
            // metaData is null when the manifest has none; the NullPointerException then lands in
            // the catch and init reports failure.
            Bundle meta = mActivity.getPackageManager()
                    .getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // objs[4] must be a Boolean; null throws on unboxing and init fails.
            BillingService.setSandBox((Boolean) objs[4]);
            // String.valueOf because a numeric meta-data value comes back as an Integer; a missing
            // key gives "null".
            BillingService.setGameId(String.valueOf(meta.get("cyrorel.GameId")));
            // Must name a BillingVersion constant; a missing or unknown value throws and init
            // fails.
            BillingService.setVersion(BillingVersion.valueOf(meta.getString("cyrorel.BillingVersion")));
            // Locale and login callback type are optional keys; absent ones are left unset here.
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
        // The result reaches the game through the login action of createCallback.
        BillingService.login(mActivity, null, createCallback(false));
    }

    public void logout(Object[] objs) {
        BillingService.logout((Activity) objs[0]);
        // Success is reported as soon as BillingService.logout returns, with no result from the
        // SDK.
        mListener.onLogoutFinished(Consts.SNAIL_LOGOUT_STATUS_SUCCESS, "");
    }

    public boolean channelhasSwitchAccount() {
        // Always true: the switch itself is done by switchAccount through
        // BillingService.loginChange.
        return true;
    }

    public void switchAccount() {
        // Uses the Activity from the last init, login, onCreate or enterUserCenter.
        BillingService.loginChange(mActivity, null, createCallback(true));
    }

    /**
     * SDK报告的登录经验证通过（BillingService.loginSuccess）后回调游戏：
     * accountName为账号或第三方用户名，openID为密码（按登录回调类型为明文或MD5）或第三方用户id，
     * overtimeDate为其余数据（是否新注册，或第三方token）
     */
    private BillingCallback createCallback(final boolean isSwitch) {
        // A new callback per request, holding every action the SDK's login and user center pages
        // may report.
        BillingCallback callback = new BillingCallback();
        callback.addAction(BillingCallback.ACTION_LOGIN, new BillingCallbackResult() {
            @Override
            public void onResult(int resultCode, String action, final String[] args) {
                // resultCode 1 is success; anything else, or no args, is a cancel on login and a
                // failure on switch.
                if (resultCode != 1 || args == null) {
                    if (isSwitch) {
                        mListener.onSwitchAccountFinished(Consts.SNAIL_SWITCH_ACCOUNT_FAIL, "");
                    } else {
                        mListener.onLoginFinished(Consts.SNAIL_LOGIN_STATUS_CANCEL, "", "", "");
                    }
                    return;
                }
                // args[0] is the login type; only "type.common" gets the passport check, every
                // other type goes straight to loginChecked.
                if (!"type.common".equals(args[0])) {
                    loginChecked(isSwitch, args);
                    return;
                }
                // 账号登录先经通行证验证（登录页保存的明文密码）：通过才算登录成功，否则忘记该账号
                Account account = DataCache.getInstance().blackDialogAccount.account;
                HttpApp httpApp = new HttpApp(mActivity);
                httpApp.setOnHttpResultListener(new OnHttpResultListener() {
                    @Override
                    public void onHttpResult(HttpResult httpResult) {
                        // A failed request gives no response: no toast, but still a failed login.
                        BillingLoginResponse response = httpResult.isSuccess()
                                ? new BillingLoginResponse((String) httpResult.getHttpSession().getResponseData()) : null;
                        // Code 1 from the passport means the account and password matched.
                        if (response != null && response.getCode() == 1) {
                            loginChecked(isSwitch, args);
                            return;
                        }
                        if (response != null) {
                            Toast.makeText(mActivity, response.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        BillingService.loginFail(mActivity);
                        // On a switch the game hears both a switch failure and a login failure;
                        // args[1] names the account tried.
                        if (isSwitch) {
                            mListener.onSwitchAccountFinished(Consts.SNAIL_SWITCH_ACCOUNT_FAIL, "");
                        }
                        mListener.onLoginFinished(Consts.SNAIL_LOGIN_STATUS_FAIL, args[1], "", "");
                    }
                });
                httpApp.request(new BillingLoginSessionAbroad(account.getAccount(), account.getPwd()));
            }
        });
        callback.addAction(BillingCallback.ACTION_BIND_ACCOUNT, new BillingCallbackResult() {
            @Override
            public void onResult(int resultCode, String action, String[] args) {
                if (resultCode != 1 || args == null) {
                    mListener.onBindAccountCallback(Consts.SNAIL_OFFICIAL_BIND_ACCOUNT_FAIL, "");
                    return;
                }
                // On success args[0] is handed to the game.
                mListener.onBindAccountCallback(Consts.SNAIL_OFFICIAL_BIND_ACCOUNT_SUCCESS, args[0]);
            }
        });
        // 用户中心：绑定邮箱；修改密码后以登录回调交给游戏新的密码（按登录回调类型为明文或MD5）
        callback.addAction(BillingCallback.ACTION_BIND_EMAIL, new BillingCallbackResult() {
            @Override
            public void onResult(int resultCode, String action, String[] args) {
                if (resultCode != 1 || args == null) {
                    mListener.onBindEmailCallback(Consts.SNAIL_OFFICIAL_BIND_EMAIL_FAIL, "");
                    return;
                }
                mListener.onBindEmailCallback(Consts.SNAIL_OFFICIAL_BIND_EMAIL_SUCCESS, args[0]);
            }
        });
        callback.addAction(BillingCallback.ACTION_MODIFY_PWD, new BillingCallbackResult() {
            @Override
            public void onResult(int resultCode, String action, String[] args) {
                // Sent as a new successful login: the current account, args[0] as the password,
                // and "0" as the rest data.
                mListener.onLoginFinished(Consts.SNAIL_LOGIN_STATUS_SUCCESS, AccountManager.getCurrentAccount().getAccount(), args[0], "0");
            }
        });
        return callback;
    }

    /**
     * args is {type, account, password or id, rest...}; at least three entries are read.
     */
    private void loginChecked(boolean isSwitch, String[] args) {
        // Confirms the login to the SDK on every success path, including the types that skip the
        // passport check.
        BillingService.loginSuccess(mActivity);
        StringBuilder rest = new StringBuilder();
        // Joins args[3] onward with commas: {"x", "y"} gives "x,y"; with three args the rest is
        // "".
        for (int i = 3; i < args.length; i++) {
            rest.append(i > 3 ? "," : "").append(args[i]);
        }
        // Only "type.random" is reported as a guest success; every other type as a normal success.
        int code = "type.random".equals(args[0]) ? Consts.SNAIL_LOGIN_STATUS_GUEST_SUCCESS : Consts.SNAIL_LOGIN_STATUS_SUCCESS;
        // A switch sends the switch result first, then the login itself.
        if (isSwitch) {
            mListener.onSwitchAccountFinished(Consts.SNAIL_SWITCH_ACCOUNT_SUCCESS, args[1]);
        }
        mListener.onLoginFinished(code, args[1], args[2], rest.toString());
    }

    /**
     * 也承载二次初始化：extra "debugMode"
     */
    public void onNewIntent(Object[] objs) {
        Intent intent = (Intent) objs[0];
        // Only an intent carrying debugMode changes the sandbox; otherwise the setting from init
        // stays.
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

    /**
     * {Activity, serial, productId, amount, price, productName, desc, userId, backURL, token, channelOrder, signature}：
     * 玩家在支付方式页面选择支付方式，SDK以该方式形成订单（商品、价格、数量；币种来自manifest的meta-data）并支付，
     * 支付成功后回调游戏订单号
     */
    public void payProduct(Object[] objs) {
        final Activity activity = (Activity) objs[0];
        final String productId = (String) objs[2];
        // amount and price are passed as strings; a null becomes "null".
        final String amount = String.valueOf(objs[3]);
        final String price = String.valueOf(objs[4]);
        final String productName = (String) objs[5];
        // One callback chains the steps: the chosen method creates the order, the order is paid,
        // and the payment hands args[0] to the game.
        final BillingCallback callback = new BillingCallback();
        callback.addAction(BillingCallback.ACTION_SELECT_PAYMENT_STATE, new BillingCallbackResult() {
            @Override
            public void onResult(int resultCode, String action, String[] args) {
                // args[0] is the chosen payment method; currency is null when the meta-data key is
                // absent.
                BillingService.createOrderAbroad(activity, args[0], productId, price, productName, currency(activity), amount, null, callback);
            }
        });
        callback.addAction(BillingCallback.ACTION_CREATE_ORDER, new BillingCallbackResult() {
            @Override
            public void onResult(int resultCode, String action, String[] args) {
                BillingService.paymentAbroad(activity, args[0], callback);
            }
        });
        callback.addAction(BillingCallback.ACTION_PAYMENT, new BillingCallbackResult() {
            @Override
            public void onResult(int resultCode, String action, String[] args) {
                mListener.onPayCallback(Consts.SNAIL_PAY_SUCCESS, args[0]);
            }
        });
        BillingService.selectPaymentStateAbroad(activity, null, callback);
    }

    private static String currency(Activity activity) {
        try {
            return activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("cyrorel.Currency");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * {Activity, gameId, serverId, accountId, extra}：玩家选择支付方式后，SDK在该服务器上形成订单，回调订单号
     */
    public void createOrderNo(Object[] objs) {
        final Activity activity = (Activity) objs[0];
        // Set before the selection page opens, so the order is made on this server.
        BillingService.setServerId((String) objs[2]);
        final BillingCallback callback = new BillingCallback();
        callback.addAction(BillingCallback.ACTION_SELECT_PAYMENT_STATE, new BillingCallbackResult() {
            @Override
            public void onResult(int resultCode, String action, String[] args) {
                // No product, price or amount: the order has only the method and currency, and its
                // number goes to the game.
                BillingService.createOrderAbroad(activity, args[0], null, null, null, currency(activity), null, null, callback);
            }
        });
        callback.addAction(BillingCallback.ACTION_CREATE_ORDER, new BillingCallbackResult() {
            @Override
            public void onResult(int resultCode, String action, String[] args) {
                mListener.onPaymentCreateNoOrderCallback(args[0]);
            }
        });
        BillingService.selectPaymentStateAbroad(activity, null, callback);
    }

    public void enterUserCenter(Object[] objs) {
        mActivity = (Activity) objs[0];
        BillingService.userCenterButton(mActivity, null, createCallback(false));
    }

    /**
     * SDK没有退出页面：销毁浮动框，结束游戏Activity
     */
    public void exitGame(Object[] objs) {
        // The float view is removed before the Activity that hosts it finishes.
        BillingService.userCenterFloatViewDestory((Activity) objs[0]);
        ((Activity) objs[0]).finish();
    }

    /**
     * {level, roleName, roleId, serverId, serverName, accountId, floatWindowState}：
     * SDK得知服务器与账号id，报告第三方账号的登录（每个账号一次），按floatWindowState显示或隐藏浮动框
     */
    public void submitLogin(Object[] objs) {
        // Server and account ids reach the SDK before sendLoginForm reports the login for them.
        BillingService.setServerId((String) objs[3]);
        BillingService.setAccountId(mActivity, (String) objs[5]);
        BillingService.sendLoginForm(mActivity, null);
        // objs[6] must be a non-null Boolean; both branches use mActivity, so init or login must
        // have set it.
        if ((Boolean) objs[6]) {
            onShowFloatWindow(objs);
        } else {
            onHideFloatWindow(objs);
        }
    }

    // {roleName, roleId, serverName, serverId}
    public void createRole(Object[] objs) {
        // Only the server id is passed on; the role data is not used.
        BillingService.setServerId((String) objs[3]);
    }

    // {Activity, level, serverName, serverId}
    public void roleLevelUp(Object[] objs) {
        BillingService.setServerId((String) objs[3]);
    }

    public void roleSubmitTask(Object[] objs) {
    }

    public void costSubmit(Object[] objs) {
    }

    public void refreshRank(Object[] objs) {
    }

    public void friendNum(Object[] objs) {
    }

    // {Activity}；SDK没有启动上报
    public void launchSuccess(Object[] objs) {
    }

    // {Activity, extra}
    public void launchFail(Object[] objs) {
    }

    /**
     * 成就：经GoogleApiService的客户端（Google登录时已连接）使用Google Play Games
     */
    public void onShowAchievements(Object[] objs) {
        GoogleApiClient client = GoogleApiService.getGoogleApiClient();
        // No connect attempt here; without a connected client the call only logs.
        if (client.isConnected()) {
            ((Activity) objs[0]).startActivityForResult(Games.Achievements.getAchievementsIntent(client), REQUEST_ACHIEVEMENTS);
        } else {
            Log.w(TAG, "achievements: not signed in to Google");
        }
    }

    public void onUnlock(Object[] objs) {
        GoogleApiClient client = GoogleApiService.getGoogleApiClient();
        if (client.isConnected()) {
            // objs[0] is the achievement id.
            Games.Achievements.unlock(client, (String) objs[0]);
        } else {
            Log.w(TAG, "unlock " + objs[0] + ": not signed in to Google");
        }
    }

    // {Activity, url}：全屏网页，带关闭按钮
    public void onShowWebView(Object[] objs) {
        WebManager.showWebPage((Activity) objs[0], (String) objs[1], 0, 0, 0, 0.0, 0.0, true);
    }

    /**
     * Same page as onShowWebView, but without the close button.
     */
    public void onShowWebViewWithoutClosebtn(Object[] objs) {
        WebManager.showWebPage((Activity) objs[0], (String) objs[1], 0, 0, 0, 0.0, 0.0, false);
    }

    public void onShowFloatWindow(Object[] objs) {
        // A new callback per show, so user center actions from the float view reach the game as
        // from enterUserCenter.
        BillingService.userCenterFloatViewShow(mActivity, null, createCallback(false));
    }

    public void onHideFloatWindow(Object[] objs) {
        BillingService.userCenterFloatViewDismiss(mActivity);
    }
}

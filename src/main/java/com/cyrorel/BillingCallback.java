/*
 * Keeps a table from action strings to result listeners and relays results for registered actions
 * onto the main thread. Callers register with addAction before results arrive; onCallback then
 * posts each matching result to the main looper, where the listener runs and any exception it
 * throws is logged instead of propagating to the poster.
 */
package com.cyrorel;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BillingCallback {
    // 支付操作
    public static final String ACTION_PAYMENT = "action.payment";
    // 选择支付状态
    public static final String ACTION_SELECT_PAYMENT_STATE = "action.select.payment";
    // 创建订单
    public static final String ACTION_CREATE_ORDER = "action.create.order";
    // 登录
    public static final String ACTION_LOGIN = "action.login";
    // 激活
    public static final String ACTION_ACTIVE = "action.active";
    // 绑定
    public static final String ACTION_BIND_ACCOUNT = "action.bind.account";
    public static final String ACTION_BIND_MOBILE = "action.bind.mobile";
    public static final String ACTION_BIND_EMAIL = "action.bind.email";
    public static final String ACTION_BIND_EPS = "action.bind.eps";
    public static final String ACTION_MODIFY_PWD = "action.modify.pwd";

    private static final String TAG = "@CyroRel." + BillingCallback.class.getSimpleName();

    private Map<String, BillingCallbackResult> map = new HashMap<>();

    /**
     * Registering the same action again replaces the earlier listener, since the map keeps one
     * listener per key.
     */
    public void addAction(String action, BillingCallbackResult result) {
        map.put(action, result);
    }

    public Set<String> getActions() {
        // Returns the map's live key view, so it reflects later registrations.
        return map.keySet();
    }

    public void onCallback(final int resultCode, final String action, final String[] args) {
        // Results for unregistered actions are dropped without notice; the listener is looked up
        // again inside the posted runnable, on the main thread.
        if (map.containsKey(action)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        map.get(action).onResult(resultCode, action, args);
                    } catch (Exception e) {
                        Log.e(TAG, "", e);
                    }
                }
            });
        }
    }
}
